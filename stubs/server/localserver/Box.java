package localserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the local server (stand-in for the app's servers): the treasure box, the list of entries the operators
 * put in the box tab (box/getList.do: each with its name, icon, optional tag picture and the address it opens: a web
 * page, or outside_/reply_/topic_/circle_/inside_ followed by its target), and the photo-printing page the box's
 * print screen loads (Goods/cloud.jsp), which asks the app for a picture of the cloud album through its
 * SNNativeClient bridge and shows the picture the app hands back to didPickCloundPic. The ads of the box's carousel
 * are AppInfo's ads of type 1. The fields of Entry are the JSON names of the app's BoxItemBean.
 */
public class Box {

	/** The address of the print page under this server, which the app's print page setting points at. */
	public static final String PRINT_PAGE = "Goods/cloud.jsp";

	public static class Entry {
		public String boxId;
		public String boxName;
		public String boxUrl;
		public String tagImgUrl;
		public String boxAddress;
		/** The lowest app version (e.g. "1.0.0") the entry shows in, or null for every version. */
		public transient String androidVersion;
	}

	private final List<Entry> entries = new CopyOnWriteArrayList<>();
	private final AtomicLong nextId = new AtomicLong(1);

	Box(LocalServer s) {
		s.api("box/getList.do", c -> {
			String client = c.param("androidVersion");
			List<Entry> list = new ArrayList<>();
			for (Entry e : entries) {
				if (e.androidVersion == null || client == null
						|| AppInfo.compareNames(client, e.androidVersion) >= 0) {
					list.add(e);
				}
			}
			return LocalServer.ok(list);
		});
		s.route(PRINT_PAGE, c -> new LocalServer.Reply(200, "text/html;charset=UTF-8", printPage()));
	}

	/** Puts an entry at the end of the box, as the operators do; iconUrl and tagImgUrl may be empty. */
	public Entry add(String name, String iconUrl, String tagImgUrl, String address) {
		Entry e = new Entry();
		e.boxId = String.valueOf(nextId.getAndIncrement());
		e.boxName = name;
		e.boxUrl = iconUrl;
		e.tagImgUrl = tagImgUrl;
		e.boxAddress = address;
		entries.add(e);
		return e;
	}

	/** Takes an entry out of the box, as the operators do. */
	public void remove(Entry e) {
		entries.remove(e);
	}

	private static byte[] printPage() {
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n<title>照片冲印</title>\n"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n</head><body>\n"
				+ "<h3>照片冲印</h3>\n<p>从云相册选一张照片，我们把它印出来寄给你。</p>\n"
				+ "<button onclick=\"window.SNNativeClient.goToPickCloudPhotos()\">从云相册选择照片</button>\n"
				+ "<div id=\"picked\"></div>\n<script>\n"
				+ "function didPickCloundPic(picId, picUrl) {\n"
				+ "  var img = document.createElement('img');\n  img.src = picUrl;\n  img.width = 120;\n"
				+ "  img.setAttribute('data-pic-id', picId);\n  document.getElementById('picked').appendChild(img);\n"
				+ "}\n</script>\n</body></html>\n";
		return html.getBytes(StandardCharsets.UTF_8);
	}
}
