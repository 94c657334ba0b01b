package localserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Part of the local server (stand-in for the app's servers): the baby shows, i.e. fun pictures (趣图, picType 2) and
 * template albums (影集, picType 3), the album feed of the caller's families (picture/getBabyPicList.do), and the album
 * templates with their use counts. A template is a zip the server builds in code: a folder with index.html (the
 * template's page with its sample pages), preview.html (the page the app edits, which reads src/config.js and calls
 * the app through SNNativeClient), src/config.js (`var pageArr =[{src,ratio,info},…]`, no line with "//") and the
 * pages' pictures. The zip and its files are served at shows/templates/…; an album made from a template is a show
 * whose pages are the uploaded pictures with their texts, served as a page at shows/album.html?albumId=…. A show's
 * fields are the JSON names of the app's Picture bean; an album's id is its picId, and its cover (cpicUrl) is a file
 * named <albumId>.jpg. Shows are kept with the album's pictures too (Albums.put), so a show's comments, favourites,
 * story (updatePicComment) and deletion (delPic, updatePicBatch) go through the album's paths. Also here, for the
 * pictures' pickers and detail screens: picture/getPicListAblum.do and picture/getPicDetail.do. Fun pictures are
 * posted through picture/addPic.do (Uploads hands picType 2 to addFunPicture).
 */
public class Shows {

	public static final int FUN_PICTURE = 2;
	public static final int ALBUM = 3;

	/** One album template, with the JSON names of the app's AlbumTemplate.Template. */
	public static class Template {
		public String tpl_id;
		public String tpl_name;
		public String tpl_view_url;
		public String tpl_download_url;
		public String tpl_pic_num;
		public String tpl_pic_min;
		public String tpl_comment;
		public String tpl_share_content;
		public String nor_url;
		public String cnt;
		/** The template's files by their path in its folder (index.html, preview.html, src/…). */
		final transient Map<String, byte[]> files = new LinkedHashMap<>();
		transient byte[] zip;
	}

	/** One page of an album: its picture and text. */
	public static class Page {
		public String rawPicUrl;
		public String picComment;
	}

	/** A fun picture or an album. */
	public static class Show extends Albums.Pic {
		public String iconUrl;
		public int picWidth;
		public int picHeight;
		public String albumComment;
		public String albumTempName;
		public String tplShareContent;
		public String wapAlbumUrl;
		public transient String tplId;
		transient long created;
		public final transient List<Page> pages = new CopyOnWriteArrayList<>();
	}

	private final LocalServer server;
	private final Map<String, Template> templates = new LinkedHashMap<>();
	private final Map<String, Show> shows = new ConcurrentHashMap<>();
	private final AtomicLong nextId = new AtomicLong(700001);

	Shows(LocalServer s) throws IOException {
		server = s;
		build("1", "宝宝成长记", 2, 6, new String[] { "第一次笑", "学会爬啦", "一起去公园" },
				new Color[] { new Color(0xF4A7B9), new Color(0xA7D8F4), new Color(0xB9F4A7) });
		build("2", "快乐每一天", 1, 4, new String[] { "早上好", "晚安宝贝" },
				new Color[] { new Color(0xF4E1A7), new Color(0xC7A7F4) });
		s.api("album/queryAlbumTemplateUseTimes.do", c -> {
			if (s.accounts.session(c) == null) {
				return Accounts.notLoggedIn();
			}
			List<Template> list = new ArrayList<>(templates.values());
			for (Template t : list) {
				t.cnt = String.valueOf(useCount(t.tpl_id));
			}
			return LocalServer.ok(list);
		});
		s.api("album/addAlbum.do", c -> createAlbum(c, c.param("tplId"), c.param("albumComment")));
		s.api("album/createAlbum.do", c -> createAlbum(c, c.param("tplId"), c.param("albumComment")));
		s.api("album/deleteAlbum.do", this::deleteAlbum);
		s.api("picture/getBabyPicList.do", this::list);
		s.route("shows/album.html", this::albumPage);
		s.api("picture/getPicListAblum.do", this::cloudAlbum);
		s.api("picture/getPicDetail.do", this::detail);
	}

	/** Builds a template with one page per text, its zip and files, and serves them. */
	private void build(String id, String name, int min, int max, String[] texts, Color[] colors) throws IOException {
		Template t = new Template();
		t.tpl_id = id;
		t.tpl_name = name;
		t.tpl_pic_min = String.valueOf(min);
		t.tpl_pic_num = String.valueOf(max);
		t.tpl_comment = name + "，" + texts.length + "页";
		t.tpl_share_content = "我用「" + name + "」给宝宝做了一本影集";
		StringBuilder config = new StringBuilder("var pageArr =[\n");
		for (int i = 0; i < texts.length; i++) {
			String pic = "src/page" + (i + 1) + ".jpg";
			t.files.put(pic, jpeg(colors[i], 60, 80));
			config.append("{\"src\":\"").append(pic).append("\",\"ratio\":\"0.75\",\"info\":\"").append(texts[i])
					.append("\"}").append(i < texts.length - 1 ? ",\n" : "\n");
		}
		config.append("]\n");
		t.files.put("src/config.js", config.toString().getBytes(StandardCharsets.UTF_8));
		t.files.put("index.html", page(t, false).getBytes(StandardCharsets.UTF_8));
		t.files.put("preview.html", page(t, true).getBytes(StandardCharsets.UTF_8));
		t.zip = zip("tpl" + id + "/", t.files);
		String root = "shows/templates/" + id;
		t.tpl_download_url = server.base() + root + ".zip";
		t.tpl_view_url = server.base() + root + "/index.html";
		t.nor_url = server.files.fileUrl(server.files.put("tpl" + id + ".jpg", t.files.get("src/page1.jpg")));
		server.route(root + ".zip", c -> new LocalServer.Reply(200, "application/zip", t.zip));
		for (Map.Entry<String, byte[]> f : t.files.entrySet()) {
			String type = f.getKey().endsWith(".html") ? "text/html;charset=UTF-8"
					: f.getKey().endsWith(".js") ? "application/javascript;charset=UTF-8" : "image/jpeg";
			server.route(root + "/" + f.getKey(), c -> new LocalServer.Reply(200, type, f.getValue()));
		}
		templates.put(id, t);
	}

	/**
	 * The template's page. index.html shows the sample pages; preview.html?edit is what the app loads after it has
	 * rewritten src/config.js with the chosen photos: a tap on a picture asks the app to crop it
	 * (SNNativeClient.clipImage), a tap on a text asks it to edit the text (SNNativeClient.editImageStory).
	 */
	private static String page(Template t, boolean editable) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n"
				+ "<title>" + t.tpl_name + "</title>\n"
				+ "<style>body{margin:0;background:#fdf6f0;font-family:sans-serif}"
				+ ".page{margin:12px;text-align:center}.page img{width:90%}.page p{color:#666}</style>\n"
				+ "<script src=\"src/config.js\"></script>\n</head><body>\n"
				+ "<h3 style=\"text-align:center\">" + t.tpl_name + "</h3>\n<div id=\"pages\"></div>\n"
				+ "<audio id=\"music\" loop></audio>\n<script>\n"
				+ "var TPL_ID = \"" + t.tpl_id + "\";\n"
				+ "var EDIT = " + editable + " && location.search.indexOf('edit') >= 0;\n"
				+ "function native() { return window.SNNativeClient; }\n"
				+ "function render() {\n"
				+ "  var box = document.getElementById('pages');\n"
				+ "  box.innerHTML = '';\n"
				+ "  pageArr.forEach(function (p, i) {\n"
				+ "    var div = document.createElement('div'); div.className = 'page';\n"
				+ "    var img = document.createElement('img'); img.src = p.src;\n"
				+ "    var txt = document.createElement('p'); txt.textContent = p.info;\n"
				+ "    if (EDIT && native()) {\n"
				+ "      img.onclick = function () { native().clipImage(p.src, i, p.ratio, TPL_ID); };\n"
				+ "      txt.onclick = function () { native().editImageStory(i, p.info); };\n"
				+ "    }\n"
				+ "    div.appendChild(img); div.appendChild(txt); box.appendChild(div);\n"
				+ "  });\n"
				+ "  if (EDIT && native()) {\n"
				+ "    native().getAllInfoText(pageArr.map(function (p) { return p.info; }).join('\\n'));\n"
				+ "  }\n"
				+ "}\n"
				+ "function appAudioPlay() { var m = document.getElementById('music'); if (m.src) { m.play(); } }\n"
				+ "function appAudioPause() { document.getElementById('music').pause(); }\n"
				+ "render();\n</script>\n</body></html>\n";
	}

	/** A zip of the files under a folder, folder entries before the files in them. */
	private static byte[] zip(String folder, Map<String, byte[]> files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(folder));
			zip.closeEntry();
			List<String> dirs = new ArrayList<>();
			for (String name : files.keySet()) {
				int slash = name.lastIndexOf('/');
				if (slash > 0 && !dirs.contains(name.substring(0, slash + 1))) {
					dirs.add(name.substring(0, slash + 1));
					zip.putNextEntry(new ZipEntry(folder + name.substring(0, slash + 1)));
					zip.closeEntry();
				}
			}
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(folder + f.getKey()));
				zip.write(f.getValue());
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** A small picture of one colour with a lighter frame. */
	static byte[] jpeg(Color color, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color.brighter());
		g.fillRect(0, 0, w, h);
		g.setColor(color);
		g.fillRect(4, 4, w - 8, h - 8);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/**
	 * picture/addPic.do for a fun picture (picType 2): the uploaded picture (rawPicUrl, picWidth, picHeight) with its
	 * story (picComment), posted to the family (familyId). Answers the new picId as data.
	 */
	public Object addFunPicture(LocalServer.Call c) {
		Accounts.Account me = server.accounts.session(c);
		if (me == null) {
			return Accounts.notLoggedIn();
		}
		Families.Family f = server.families.byId(c.param("familyId"));
		if (f == null || f.member(me.accountId) == null) {
			return LocalServer.fail("1", "你不是该家庭的成员");
		}
		String url = c.param("rawPicUrl");
		if (!uploaded(url)) {
			return LocalServer.fail("1", "图片不存在");
		}
		String story = c.param("picComment") == null ? "" : c.param("picComment").trim();
		if (story.length() > 40) {
			return LocalServer.fail("1", "最多支持40个字哦");
		}
		Show show = funPicture(me, f.familyId, url, story);
		show.picWidth = number(c.param("picWidth"));
		show.picHeight = number(c.param("picHeight"));
		Long taken = parseLong(c.param("picDatetime"));
		if (taken != null) {
			show.picDatetime = String.valueOf(taken);
			show.picDateStamp = taken;
			show.picDateString = Albums.format("yyyy-MM-dd", taken);
		}
		return LocalServer.ok(show.picId);
	}

	/** Posts a fun picture (the uploaded picture at url) with its story to the family, as addPic.do does. */
	public Show funPicture(Accounts.Account who, String familyId, String url, String story) {
		Show show = show(who, familyId, FUN_PICTURE, url, 0, 0);
		show.picComment = story;
		keep(show);
		return show;
	}

	/**
	 * Makes an album from a template (tplId) of the uploaded pictures with their texts, as addAlbum.do does: its
	 * cover is a copy of the first picture named <albumId>.jpg, its page is served at wapAlbumUrl.
	 */
	public Show album(Accounts.Account who, String familyId, String tplId, String comment, List<Page> pages) {
		Show show = show(who, familyId, ALBUM, pages.get(0).rawPicUrl, 0, 0);
		show.pages.addAll(pages);
		show.tplId = tplId;
		show.albumComment = comment;
		Template t = template(tplId);
		if (t != null) {
			show.albumTempName = t.tpl_name;
			show.tplShareContent = t.tpl_share_content;
		}
		show.cpicUrl = server.files.downloadUrl(server.files.put(show.picId + ".jpg",
				server.files.byUrl(show.rpicUrl).bytes));
		show.wapAlbumUrl = server.base() + "shows/album.html?albumId=" + show.picId;
		keep(show);
		return show;
	}

	/**
	 * album/addAlbum.do (a template album: tplId, albumComment, jsondata with each page's rawPicUrl, picComment,
	 * familyId, picWidth, picHeight) and album/createAlbum.do (a local model album: tplId, jsondata with rawPicUrl and
	 * picComment; it names no family, so the album goes to the caller's first family). Answers firstPicUrl, albumId
	 * and albumUrl.
	 */
	private Object createAlbum(LocalServer.Call c, String tplId, String comment) {
		Accounts.Account me = server.accounts.session(c);
		if (me == null) {
			return Accounts.notLoggedIn();
		}
		JsonArray pages;
		try {
			pages = JsonParser.parseString(String.valueOf(c.param("jsondata"))).getAsJsonArray();
		} catch (RuntimeException e) {
			return LocalServer.fail("1", "参数错误");
		}
		if (pages.size() == 0) {
			return LocalServer.fail("1", "影集没有图片");
		}
		JsonObject first = pages.get(0).getAsJsonObject();
		String familyId = text(first, "familyId");
		if (familyId == null) {
			List<Families.Family> mine = server.families.of(me.accountId);
			familyId = mine.isEmpty() ? null : mine.get(0).familyId;
		}
		Families.Family f = server.families.byId(familyId);
		if (f == null || f.member(me.accountId) == null) {
			return LocalServer.fail("1", "你不是该家庭的成员");
		}
		List<Page> list = new ArrayList<>();
		for (JsonElement e : pages) {
			Page pg = new Page();
			pg.rawPicUrl = text(e.getAsJsonObject(), "rawPicUrl");
			pg.picComment = text(e.getAsJsonObject(), "picComment");
			if (!uploaded(pg.rawPicUrl)) {
				return LocalServer.fail("1", "图片不存在");
			}
			list.add(pg);
		}
		String albumComment = comment == null ? "" : comment.trim();
		if (albumComment.length() > 40) {
			return LocalServer.fail("1", "最多支持40个字哦");
		}
		Show show = album(me, f.familyId, tplId, albumComment, list);
		show.picWidth = number(text(first, "picWidth"));
		show.picHeight = number(text(first, "picHeight"));
		return LocalServer.ok(LocalServer.map("firstPicUrl", show.rpicUrl, "albumId", show.picId, "albumUrl",
				show.wapAlbumUrl));
	}

	/** album/deleteAlbum.do: its maker or the family's creator deletes an album (albumId). */
	private Object deleteAlbum(LocalServer.Call c) {
		Accounts.Account me = server.accounts.session(c);
		if (me == null) {
			return Accounts.notLoggedIn();
		}
		Show show = show(c.param("albumId"));
		if (show == null || show.picType != ALBUM || !"0".equals(show.picDeleted)) {
			return LocalServer.fail("400002", "该内容已被删除");
		}
		Families.Family f = server.families.byId(show.familyId);
		if (!me.accountId.equals(show.creatorId) && (f == null || !me.accountId.equals(f.creatorId))) {
			return LocalServer.fail("1", "没有权限");
		}
		server.albums.remove(show);
		return LocalServer.ok(null);
	}

	/**
	 * picture/getBabyPicList.do: the baby shows (fun pictures and albums) of the caller's families, newest first,
	 * made at or before refreshTime when it is given, a page of pageCnt at pageNo.
	 */
	private Object list(LocalServer.Call c) {
		Accounts.Account me = server.accounts.session(c);
		if (me == null) {
			return Accounts.notLoggedIn();
		}
		Long before = Albums.parse("yyyy-MM-dd HH:mm:ss", c.param("refreshTime"));
		List<Show> all = new ArrayList<>();
		for (Show show : shows.values()) {
			Families.Family f = server.families.byId(show.familyId);
			if ("0".equals(show.picDeleted) && f != null && f.member(me.accountId) != null
					&& (before == null || show.created <= before + 999)) {
				all.add(show);
			}
		}
		all.sort((a, b) -> Long.compare(Long.parseLong(b.picId), Long.parseLong(a.picId)));
		int cnt = Math.max(1, number(c.param("pageCnt")) == 0 ? 20 : number(c.param("pageCnt")));
		int from = Math.max(0, (Math.max(1, number(c.param("pageNo"))) - 1) * cnt);
		List<Object> page = new ArrayList<>();
		for (int i = from; i < all.size() && i < from + cnt; i++) {
			page.add(server.albums.picJson(all.get(i), me));
		}
		return LocalServer.ok(LocalServer.map("refreshTime", Albums.format("yyyy-MM-dd HH:mm:ss",
				System.currentTimeMillis()), "list", page));
	}

	/**
	 * picture/getPicListAblum.do: the family's album (familyId) for the pictures' pickers, by days, newest first,
	 * pageCnt days at pageNo; photos only, videos too when isVideo is 1.
	 */
	private Object cloudAlbum(LocalServer.Call c) {
		Accounts.Account me = server.accounts.session(c);
		if (me == null) {
			return Accounts.notLoggedIn();
		}
		Families.Family f = server.families.byId(c.param("familyId"));
		if (f == null || f.member(me.accountId) == null) {
			return LocalServer.fail("1", "你不是该家庭的成员");
		}
		boolean videos = "1".equals(c.param("isVideo"));
		List<Object> days = new ArrayList<>();
		for (Albums.Day d : server.albums.days(f.familyId)) {
			List<Object> pics = new ArrayList<>();
			for (Albums.Pic p : d.pics) {
				if (p.picType == Albums.PHOTO || videos && p.picType == Albums.VIDEO) {
					pics.add(server.albums.picJson(p, me));
				}
			}
			if (!pics.isEmpty()) {
				Map<String, Object> day = server.albums.dayJson(d, me);
				day.put("list", pics);
				days.add(day);
			}
		}
		int cnt = number(c.param("pageCnt")) <= 0 ? 5 : number(c.param("pageCnt"));
		int from = (Math.max(1, number(c.param("pageNo"))) - 1) * cnt;
		return LocalServer.ok(LocalServer.map("refreshTime", Albums.format("yyyy-MM-dd HH:mm:ss",
				System.currentTimeMillis()), "diaryList", days.subList(Math.min(from, days.size()),
				Math.min(from + cnt, days.size()))));
	}

	/**
	 * picture/getPicDetail.do: a picture of the album or a show as the app's Picture reads it (picDeleted "1" once it
	 * was deleted), for a member of its family.
	 */
	private Object detail(LocalServer.Call c) {
		Accounts.Account me = server.accounts.session(c);
		if (me == null) {
			return Accounts.notLoggedIn();
		}
		Albums.Pic p = server.albums.pic(c.param("picId"));
		if (p == null) {
			p = show(c.param("picId"));
		}
		if (p == null) {
			return LocalServer.ok(LocalServer.map("picId", c.param("picId"), "picDeleted", "1"));
		}
		Families.Family f = server.families.byId(p.familyId);
		if (f == null || f.member(me.accountId) == null) {
			return LocalServer.fail("1", "你不是该家庭的成员");
		}
		return LocalServer.ok(server.albums.picJson(p, me));
	}

	/** shows/album.html?albumId=…: an album's page, its pictures with their texts. */
	private Object albumPage(LocalServer.Call c) {
		Show show = show(c.param("albumId"));
		if (show == null || show.picType != ALBUM || !"0".equals(show.picDeleted)) {
			return new LocalServer.Reply(404, "text/plain;charset=UTF-8", "影集不存在".getBytes(StandardCharsets.UTF_8));
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n<title>")
				.append(escape(show.albumTempName == null ? "宝宝影集" : show.albumTempName)).append("</title>\n")
				.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n</head><body>\n")
				.append("<h3>").append(escape(show.albumComment)).append("</h3>\n<p>").append(escape(show.creatorName))
				.append(" ").append(escape(show.createdDatetime)).append("</p>\n");
		for (Page pg : show.pages) {
			html.append("<div class=\"page\"><img src=\"").append(escape(pg.rawPicUrl)).append("\" width=\"90%\"><p>")
					.append(escape(pg.picComment)).append("</p></div>\n");
		}
		html.append("</body></html>\n");
		return new LocalServer.Reply(200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A new show of the account in the family, its picture at url. */
	private Show show(Accounts.Account me, String familyId, int picType, String url, int width, int height) {
		Show show = new Show();
		show.picId = String.valueOf(nextId.getAndIncrement());
		show.picType = picType;
		show.familyId = familyId;
		show.creatorId = me.accountId;
		show.creatorName = me.nickName;
		show.iconUrl = me.iconUrl;
		show.created = System.currentTimeMillis();
		show.createdDatetime = Albums.format("yyyy-MM-dd HH:mm:ss", show.created);
		show.picDatetime = String.valueOf(show.created);
		show.picDateStamp = show.created;
		show.picDateString = Albums.format("yyyy-MM-dd", show.created);
		show.rpicUrl = url;
		show.spicUrl = url;
		show.thubmnailUrl = url;
		show.cpicUrl = url;
		show.picUrl = url;
		show.picWidth = width;
		show.picHeight = height;
		return show;
	}

	/** Stores a show: here, and with the album's pictures, whose comments, favourites and deletion serve it too. */
	private void keep(Show show) {
		shows.put(show.picId, show);
		server.albums.put(show);
	}

	/** Whether the address names a file that was uploaded (or stored) here. */
	private boolean uploaded(String url) {
		Files.Stored f = server.files.byUrl(url);
		return f != null && f.bytes != null;
	}

	private static String text(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static Long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public Template template(String tplId) {
		return tplId == null ? null : templates.get(tplId);
	}

	/** How many albums were made with the template. */
	public int useCount(String tplId) {
		int n = 0;
		for (Show s : shows.values()) {
			if (s.picType == ALBUM && tplId.equals(s.tplId)) {
				n++;
			}
		}
		return n;
	}

	public Show show(String picId) {
		return picId == null ? null : shows.get(picId);
	}

	/** The shows the account made (deleted ones too), newest first. */
	public List<Show> madeBy(String accountId) {
		List<Show> list = new ArrayList<>();
		for (Show show : shows.values()) {
			if (show.creatorId.equals(accountId)) {
				list.add(show);
			}
		}
		list.sort((a, b) -> Long.compare(Long.parseLong(b.picId), Long.parseLong(a.picId)));
		return list;
	}
}
