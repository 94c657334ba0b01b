package localserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the local server (stand-in for the app's servers): sharing. share/getShareUrlV2.do makes the link the app
 * shares to WeChat friends (channel 2), WeChat Moments (1) or Weibo (3) for what it names (type 2 a picture or baby
 * show by resId = its picId, 1 a day of the album by its diaryId, 0 an album; 5 a page of the app's own, which
 * keeps its own address), and serves the page the link names: share/page.html?shareId=… shows the picture (a
 * video's cover with the video) or the day's pictures and diary text; an album's link is its own page (Shows). Each
 * share is kept, with who shared what to where.
 */
public class Shares {

	public static final String PICTURE = "2";
	public static final String DAY = "1";
	public static final String ALBUM = "0";
	public static final String PAGE = "5";

	/** One link handed out. */
	public static class Share {
		public String shareId;
		public String accountId;
		public String channel;
		public String type;
		public String resId;
		public String shareUrl;
		public String shareContent;
	}

	private final LocalServer server;
	private final Map<String, Share> shares = new ConcurrentHashMap<>();
	private final AtomicLong nextId = new AtomicLong(910001);

	Shares(LocalServer s) {
		server = s;
		s.api("share/getShareUrlV2.do", this::shareUrl);
		s.route("share/page.html", c -> page(shares.get(String.valueOf(c.param("shareId")))));
	}

	/** The shares the account made, oldest first. */
	public List<Share> of(String accountId) {
		List<Share> list = new ArrayList<>();
		for (Share sh : shares.values()) {
			if (sh.accountId.equals(accountId)) {
				list.add(sh);
			}
		}
		list.sort((a, b) -> a.shareId.compareTo(b.shareId));
		return list;
	}

	private Object shareUrl(LocalServer.Call c) {
		Accounts.Account a = server.accounts.session(c);
		if (a == null) {
			return Accounts.notLoggedIn();
		}
		String channel = c.param("channel");
		if (!"1".equals(channel) && !"2".equals(channel) && !"3".equals(channel)) {
			return LocalServer.fail("1", "分享渠道错误");
		}
		Share sh = new Share();
		sh.shareId = String.valueOf(nextId.getAndIncrement());
		sh.accountId = a.accountId;
		sh.channel = channel;
		sh.type = c.param("type");
		sh.resId = c.param("resId");
		String page = server.base() + "share/page.html?shareId=" + sh.shareId;
		Shows.Show show = server.shows.show(sh.resId);
		Albums.Pic pic = server.albums.pic(sh.resId);
		Albums.Day day = server.albums.dayById(sh.resId);
		if (PAGE.equals(sh.type)) {
			sh.shareUrl = "";
			sh.shareContent = "";
		} else if (show != null && (ALBUM.equals(sh.type) || PICTURE.equals(sh.type)) && "0".equals(show.picDeleted)) {
			sh.shareUrl = show.picType == Shows.ALBUM ? show.wapAlbumUrl : page;
			sh.shareContent = show.picType == Shows.ALBUM ? show.albumComment : show.picComment;
		} else if (PICTURE.equals(sh.type) && pic != null && mine(a, pic.familyId)) {
			sh.shareUrl = page;
			sh.shareContent = pic.picComment;
		} else if (DAY.equals(sh.type) && day != null && !day.pics.isEmpty() && mine(a, day.familyId)) {
			sh.shareUrl = page;
			sh.shareContent = day.diaryContent;
		} else {
			return LocalServer.fail("1", "分享的内容不存在");
		}
		shares.put(sh.shareId, sh);
		return LocalServer.ok(LocalServer.map("shareUrl", sh.shareUrl, "shareContent", sh.shareContent));
	}

	/** Whether the account is a member of the family. */
	private boolean mine(Accounts.Account a, String familyId) {
		Families.Family f = familyId == null ? null : server.families.byId(familyId);
		return f != null && f.member(a.accountId) != null;
	}

	/** The page a share link names: the picture, or the day's pictures and text, as they are now. */
	private LocalServer.Reply page(Share sh) {
		List<Albums.Pic> pics = new ArrayList<>();
		String title = "宝宝相册";
		String text = "";
		if (sh != null && PICTURE.equals(sh.type)) {
			Albums.Pic p = server.albums.pic(sh.resId);
			if (p != null && "0".equals(p.picDeleted)) {
				pics.add(p);
				text = p.picComment;
			}
		} else if (sh != null && DAY.equals(sh.type) && server.albums.dayById(sh.resId) != null) {
			Albums.Day d = server.albums.dayById(sh.resId);
			pics.addAll(d.pics);
			title = d.diaryDateString;
			text = d.diaryContent;
		}
		if (pics.isEmpty()) {
			return new LocalServer.Reply(404, "text/plain;charset=UTF-8", "分享的内容不存在".getBytes(StandardCharsets.UTF_8));
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n<title>")
				.append(escape(title)).append("</title>\n")
				.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n</head><body>\n<h3>")
				.append(escape(title)).append("</h3>\n<p>").append(escape(text)).append("</p>\n");
		for (Albums.Pic p : pics) {
			if (p.picType == Albums.VIDEO && p.videoUrl != null) {
				html.append("<video src=\"").append(escape(p.videoUrl)).append("\" poster=\"")
						.append(escape(p.coverImage == null ? p.cpicUrl : p.coverImage)).append("\" controls></video>\n");
			} else {
				html.append("<img src=\"").append(escape(p.cpicUrl)).append("\" width=\"90%\">\n");
			}
		}
		html.append("</body></html>\n");
		return new LocalServer.Reply(200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
