package localserver;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the local server (stand-in for the app's servers): the families' cloud albums. A picture (photo or video)
 * belongs to a family and to the day (diary) it was taken on; the fields of Pic, Day and Comment are the JSON names of
 * the app's Picture, Diary and Comment/DiaryComment beans. Days are counted in the servers' zone (GMT+08:00), the zone
 * the app's Diary formats its dates in. Also here: comments on days and pictures, the day's diary text, captions,
 * favourites, deleting and re-dating pictures.
 */
public class Albums {

	public static final int PHOTO = 1;
	public static final int VIDEO = 4;
	/** The servers' zone: a picture's day is its date there. */
	public static final TimeZone ZONE = TimeZone.getTimeZone("GMT+08:00");

	/** One picture or video. */
	public static class Pic {
		public String picId;
		public int picType;
		public String familyId;
		public String creatorId;
		public String creatorName;
		public String picDatetime;
		public String picDateString;
		public Long picDateStamp;
		public String createdDatetime;
		public String rpicUrl;
		public String spicUrl;
		public String thubmnailUrl;
		public String cpicUrl;
		public String picUrl;
		public String picComment = "";
		/** "1" once deleted (a favourite of it still lists it, marked). */
		public String picDeleted = "0";
		public String diaryId;
		public String diaryDateString;
		public Long diaryDateStamp;
		/** Video fields, as the video cloud's answer and addPicJson.do give them. */
		public String coverImage;
		public String videoId;
		public String channelWebId;
		public String duration;
		/** Where a video in the video cloud plays from, and its file id there (for its transcoding state). */
		public String videoUrl;
		public String fid;
		/** The stored file's address, which the app hands back when it posts a cloud picture elsewhere. */
		public String salFileUrl;
	}

	/** One day of a family's album: its diary text and pictures. */
	public static class Day {
		public String diaryId;
		public String familyId;
		public String diaryContent = "";
		public String diaryDateString;
		public Long diaryDateStamp;
		public String updatePerson;
		public String updateName;
		public String updateDatetime;
		public final transient List<Pic> pics = new CopyOnWriteArrayList<>();
		public final transient List<Comment> comments = new CopyOnWriteArrayList<>();
	}

	/** A comment on a day (diaryId set) or on a picture (picId set). */
	public static class Comment {
		public String commentId;
		public String diaryId;
		public String picId;
		public String commentPerson;
		public String commentPersonName;
		public String commentIconUrl;
		public String commentContent;
		public String commentDatetime;
		public String replyToPerson;
		public String replyToPersonName;
	}

	private final LocalServer server;
	private final Map<String, Pic> pics = new ConcurrentHashMap<>();
	private final Map<String, Pic> deleted = new ConcurrentHashMap<>();
	private final Map<String, Day> days = new ConcurrentHashMap<>();
	private final Map<String, List<Comment>> picComments = new ConcurrentHashMap<>();
	/** Each account's favourites, oldest first. */
	private final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();
	private final AtomicLong nextId = new AtomicLong(400001);

	Albums(LocalServer s) {
		server = s;
		s.api("picture/getPicList.do", c -> withFamily(c, c.param("familyId"), (me, f) -> {
			List<Day> all = days(f.familyId);
			int cnt = number(c.param("pageCnt"), 20);
			int from = Math.max(0, (number(c.param("pageNo"), 1) - 1) * cnt);
			List<Object> page = new ArrayList<>();
			for (int i = from; i < all.size() && i < from + cnt; i++) {
				page.add(dayJson(all.get(i), me));
			}
			return LocalServer.ok(LocalServer.map("refreshTime", now(), "diaryList", page, "babyList", f.babyList,
					"babyBirthday", babyBirthday(f)));
		}));
		s.api("picture/getPicCmtListByDiaryId.do", c -> {
			Day d = dayById(c.param("diaryId"));
			if (d == null || d.pics.isEmpty()) {
				return session(c) == null ? Accounts.notLoggedIn() : LocalServer.fail("00004", "暂无数据");
			}
			return withFamily(c, d.familyId, (me, f) -> LocalServer.ok(LocalServer.map("refreshTime", now(), "diary",
					dayJson(d, me), "babyBirthday", babyBirthday(f), "babyList", f.babyList)));
		});
		s.api("picture/getPicListByDay.do", this::picListByDay);
		s.api("diary/addComment.do", c -> {
			Day d = dayById(c.param("diaryId"));
			return d == null ? gone(c) : withFamily(c, d.familyId, (me, f) -> added(comment(me, d,
					c.param("commentContent"), c.param("replyToPerson"))));
		});
		s.api("diary/delComment.do", c -> {
			Day d = dayById(c.param("diaryId"));
			return d == null ? gone(c) : withFamily(c, d.familyId, (me, f) -> deleteComment(d.comments,
					c.param("commentId"), me));
		});
		s.api("comment/addComment.do", c -> {
			Pic p = pic(c.param("picId"));
			return p == null ? gone(c) : withFamily(c, p.familyId, (me, f) -> added(comment(me, p,
					c.param("commentContent"), c.param("replyToPerson"))));
		});
		s.api("comment/delComment.do", c -> {
			Pic p = pic(c.param("picId"));
			return p == null ? gone(c) : withFamily(c, p.familyId, (me, f) -> deleteComment(comments(p.picId),
					c.param("commentId"), me));
		});
		s.api("comment/getCommentList.do", c -> {
			Pic p = pic(c.param("picId"));
			return p == null ? gone(c) : withFamily(c, p.familyId, (me, f) -> LocalServer.ok(LocalServer.map(
					"refreshTime", now(), "commentList", comments(p.picId))));
		});
		s.api("diary/updateDiary.do", c -> {
			Day d = dayById(c.param("diaryId"));
			return d == null ? gone(c) : withFamily(c, d.familyId, (me, f) -> {
				String text = c.param("diaryContent") == null ? "" : c.param("diaryContent").trim();
				if (text.length() > 140) {
					return LocalServer.fail("1", "输入文本内容不能超过140个字符");
				}
				d.diaryContent = text;
				d.updatePerson = me.accountId;
				d.updateName = me.nickName;
				d.updateDatetime = format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
				return LocalServer.ok(null);
			});
		});
		s.api("picture/updatePicComment.do", c -> {
			Pic p = pic(c.param("picId"));
			return p == null ? gone(c) : withFamily(c, p.familyId, (me, f) -> {
				String text = c.param("picComment") == null ? "" : c.param("picComment").trim();
				if (!mayChange(p, me, f)) {
					return LocalServer.fail("1", "没有权限");
				}
				int max = p.picType == Shows.FUN_PICTURE ? 140 : 40;// a baby show's story: 140
				if (text.length() > max) {
					return LocalServer.fail("1", "输入文本内容不能超过" + max + "个字符");
				}
				p.picComment = text;
				return LocalServer.ok(null);
			});
		});
		s.api("picture/delPic.do", c -> {
			Pic p = pic(c.param("picId"));
			return p == null ? gone(c) : withFamily(c, p.familyId, (me, f) -> {
				if (!mayChange(p, me, f)) {
					return LocalServer.fail("1", "没有权限");
				}
				remove(p);
				return LocalServer.ok(null);
			});
		});
		s.api("picture/updatePicBatch.do", this::updateBatch);
		s.api("comment/addFav.do", c -> favour(c, true));
		s.api("comment/delFav.do", c -> favour(c, false));
		s.api("Demo1/AlbumAction2", this::newAlbums);
	}

	/**
	 * Adds a picture to the family's album on the day it was taken, as an upload does. url is where the file is
	 * served (the upload's fileUrl); dateTaken in milliseconds.
	 */
	public Pic add(Accounts.Account who, String familyId, int picType, String url, long dateTaken) {
		Pic p = new Pic();
		p.picId = String.valueOf(nextId.getAndIncrement());
		p.picType = picType;
		p.familyId = familyId;
		p.creatorId = who.accountId;
		p.creatorName = who.nickName;
		p.picDatetime = String.valueOf(dateTaken);
		p.createdDatetime = format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
		p.rpicUrl = url;
		p.salFileUrl = url;
		p.spicUrl = url;
		p.thubmnailUrl = url;
		p.cpicUrl = url;
		p.picUrl = url;
		pics.put(p.picId, p);
		date(p, dateTaken);
		return p;
	}

	/** Puts the picture on the day of the given time, taking it off the day it was on. */
	public synchronized void date(Pic p, long dateTaken) {
		Day old = dayById(p.diaryId);
		if (old != null) {
			old.pics.remove(p);
			if (old.pics.isEmpty()) {
				days.remove(old.diaryId);
			}
		}
		p.picDateStamp = dateTaken;
		p.picDateString = format("yyyy-MM-dd", dateTaken);
		Day d = day(p.familyId, p.picDateString);
		p.diaryId = d.diaryId;
		p.diaryDateString = d.diaryDateString;
		p.diaryDateStamp = d.diaryDateStamp;
		d.pics.add(p);
	}

	/** The family's day for a date (yyyy-MM-dd), made when the first picture of that day arrives. */
	public synchronized Day day(String familyId, String date) {
		for (Day d : days.values()) {
			if (d.familyId.equals(familyId) && d.diaryDateString.equals(date)) {
				return d;
			}
		}
		Day d = new Day();
		d.diaryId = String.valueOf(nextId.getAndIncrement());
		d.familyId = familyId;
		d.diaryDateString = date;
		d.diaryDateStamp = parse("yyyy-MM-dd", date);
		if (d.diaryDateStamp == null) {
			throw new IllegalArgumentException(date);
		}
		days.put(d.diaryId, d);
		return d;
	}

	public Pic pic(String picId) {
		return picId == null ? null : pics.get(picId);
	}

	/** Keeps a picture that is on no day of the album: a baby show, which Shows makes. */
	public void put(Pic p) {
		pics.put(p.picId, p);
	}

	public Day dayById(String diaryId) {
		return diaryId == null ? null : days.get(diaryId);
	}

	/** Removes a picture (and its day when it was the last one). */
	public synchronized void remove(Pic p) {
		pics.remove(p.picId);
		p.picDeleted = "1";
		deleted.put(p.picId, p);
		Day d = dayById(p.diaryId);
		if (d != null) {
			d.pics.remove(p);
			if (d.pics.isEmpty()) {
				days.remove(d.diaryId);
			}
		}
	}

	/** The family's days that hold pictures, newest first. */
	public List<Day> days(String familyId) {
		List<Day> list = new ArrayList<>();
		for (Day d : days.values()) {
			if (d.familyId.equals(familyId) && !d.pics.isEmpty()) {
				list.add(d);
			}
		}
		list.sort((a, b) -> Long.compare(b.diaryDateStamp, a.diaryDateStamp));
		return list;
	}

	/** The comments on a picture, oldest first. */
	public List<Comment> comments(String picId) {
		return picComments.computeIfAbsent(picId, k -> new CopyOnWriteArrayList<>());
	}

	/** The pictures the account favourited (deleted ones included), newest favourite first. */
	public List<Pic> favourites(String accountId) {
		List<Pic> list = new ArrayList<>();
		for (String id : favourites.getOrDefault(accountId, Set.of())) {
			Pic p = pics.containsKey(id) ? pics.get(id) : deleted.get(id);
			if (p != null) {
				list.add(0, p);
			}
		}
		return list;
	}

	/** picture/getPicListByDay.do: the pictures of a day (preOrAfter 0), of the next older (-1) or newer (1) one. */
	private Object picListByDay(LocalServer.Call c) throws Exception {
		String familyId = c.param("familyId");
		String date = c.param("day");
		Day base = dayById(c.param("diaryId"));
		if (c.param("diaryId") != null && base == null) {
			return gone(c);
		}
		if (base != null) {
			familyId = base.familyId;
			date = base.diaryDateString;
		}
		final String day = date == null || date.length() < 10 ? null : date.substring(0, 10);
		final int dir = number(c.param("preOrAfter"), 0);
		return withFamily(c, familyId, (me, f) -> {
			Day target = null;
			if (day != null) {
				for (Day d : days(f.familyId)) {
					int cmp = d.diaryDateString.compareTo(day);
					if (dir == 0 && cmp == 0 || dir < 0 && cmp < 0 && target == null) {
						target = d;
					} else if (dir > 0 && cmp > 0) {
						target = d;
					}
				}
			}
			List<Object> list = new ArrayList<>();
			if (target != null) {
				for (Pic p : sorted(target.pics)) {
					list.add(picJson(p, me));
				}
			}
			return LocalServer.ok(LocalServer.map("list", list));
		});
	}

	/** picture/updatePicBatch.do: deletes (isDel 1) or re-dates (isDel 0, picDate) the listed pictures. */
	private Object updateBatch(LocalServer.Call c) throws Exception {
		Accounts.Account me = session(c);
		if (me == null) {
			return Accounts.notLoggedIn();
		}
		List<Pic> list = new ArrayList<>();
		for (String id : String.valueOf(c.param("picIds")).split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			Pic p = pic(id.trim());
			if (p == null) {
				return LocalServer.fail("400002", "该内容已被删除");
			}
			Families.Family f = server.families.byId(p.familyId);
			if (f == null || f.member(me.accountId) == null || !mayChange(p, me, f)) {
				return LocalServer.fail("1", "没有权限");
			}
			list.add(p);
		}
		if (list.isEmpty()) {
			return LocalServer.fail("1", "至少选择一个文件");
		}
		if ("1".equals(c.param("isDel"))) {
			for (Pic p : list) {
				remove(p);
			}
			return LocalServer.ok(null);
		}
		Long when = parse("yyyy-M-d HH:mm:ss", c.param("picDate"));
		if (when == null) {
			return LocalServer.fail("1", "日期格式不对");
		}
		for (Pic p : list) {
			date(p, when);
		}
		return LocalServer.ok(null);
	}

	/** comment/addFav.do and comment/delFav.do. */
	private Object favour(LocalServer.Call c, boolean add) throws Exception {
		Pic p = pic(c.param("picId"));
		if (p == null) {
			return gone(c);
		}
		return withFamily(c, p.familyId, (me, f) -> {
			favour(me, p, add);
			return LocalServer.ok(null);
		});
	}

	/** Favourites the picture for the account (or takes it out of the account's favourites). */
	public void favour(Accounts.Account who, Pic p, boolean add) {
		Set<String> mine = favourites.computeIfAbsent(who.accountId, k -> new CopyOnWriteArraySet<>());
		mine.remove(p.picId);
		if (add) {
			mine.add(p.picId);
			server.publish(LocalServer.FAVOURITED, "accountId", who.accountId, "toAccountId", p.creatorId, "picId",
					p.picId);
		}
	}

	/**
	 * Demo1/AlbumAction2: the days of the caller's families, newest first, each with the time of its first picture and
	 * the addresses of its pictures.
	 */
	private Object newAlbums(LocalServer.Call c) {
		Accounts.Account me = session(c);
		if (me == null) {
			return Accounts.notLoggedIn();
		}
		List<Object> albums = new ArrayList<>();
		for (Families.Family f : server.families.of(me.accountId)) {
			for (Day d : days(f.familyId)) {
				List<String> urls = new ArrayList<>();
				for (Pic p : sorted(d.pics)) {
					urls.add(p.thubmnailUrl);
				}
				albums.add(LocalServer.map("time", sorted(d.pics).get(0).picDateStamp, "title", d.diaryDateString,
						"pictureList", urls));
			}
		}
		return LocalServer.map("albumList", albums);
	}

	/** A day as the app's Diary reads it, with its pictures (oldest first) and comments. */
	Map<String, Object> dayJson(Day d, Accounts.Account me) {
		List<Object> list = new ArrayList<>();
		Set<String> roles = new LinkedHashSet<>();
		Families.Family f = server.families.byId(d.familyId);
		for (Pic p : sorted(d.pics)) {
			list.add(picJson(p, me));
			Families.Member m = f == null ? null : f.member(p.creatorId);
			roles.add(m == null || m.roleName == null ? p.creatorName : m.roleName);
		}
		long stamp = d.diaryDateStamp;
		return LocalServer.map("diaryId", d.diaryId, "familyId", d.familyId, "diaryContent", d.diaryContent,
				"diaryDate", d.diaryDateString, "diaryDateStamp", stamp, "diaryDateString", d.diaryDateString,
				"timeNormalDate", d.diaryDateString, "timeDate", format("MM.yyyy", stamp), "timeDay", format("dd", stamp),
				"picCount", String.valueOf(d.pics.size()), "list", list, "roleNames", String.join("、", roles),
				"updatePerson", d.updatePerson, "updateName", d.updateName, "updateDatetime", d.updateDatetime,
				"diaryCmtList", d.comments, "diaryCommentCount", d.comments.size(), "canEdit", true);
	}

	/** A picture as the app's Picture reads it, with what it is to the caller (favourite) and its comment count. */
	JsonObject picJson(Pic p, Accounts.Account me) {
		JsonObject o = LocalServer.GSON.toJsonTree(p).getAsJsonObject();
		Families.Family f = server.families.byId(p.familyId);
		Families.Member m = f == null ? null : f.member(p.creatorId);
		o.addProperty("roleName", m == null ? null : m.roleName);
		o.addProperty("commentCount", String.valueOf(comments(p.picId).size()));
		o.addProperty("isFavor", favourites.getOrDefault(me.accountId, Set.of()).contains(p.picId) ? "1" : "0");
		return o;
	}

	/** What a route does for a signed-in member of the family. */
	private interface MemberRoute {
		Object handle(Accounts.Account me, Families.Family f) throws Exception;
	}

	private Object withFamily(LocalServer.Call c, String familyId, MemberRoute r) throws Exception {
		Accounts.Account me = session(c);
		if (me == null) {
			return Accounts.notLoggedIn();
		}
		Families.Family f = server.families.byId(familyId);
		if (f == null || f.member(me.accountId) == null) {
			return LocalServer.fail("1", "你不是该家庭的成员");
		}
		return r.handle(me, f);
	}

	private Accounts.Account session(LocalServer.Call c) {
		return server.accounts.session(c);
	}

	private Object gone(LocalServer.Call c) {
		return session(c) == null ? Accounts.notLoggedIn() : LocalServer.fail("400002", "该内容已被删除");
	}

	/** The creator of a picture and the family's creator may change or delete it. */
	private static boolean mayChange(Pic p, Accounts.Account me, Families.Family f) {
		return me.accountId.equals(p.creatorId) || me.accountId.equals(f.creatorId);
	}

	/** Who a day belongs to: the one who put its first picture there. */
	private static String owner(Day d) {
		List<Pic> list = sorted(d.pics);
		return list.isEmpty() ? null : list.get(0).creatorId;
	}

	/**
	 * Comments on a day, replying to an account (or to no one when replyTo is null or empty); null when the text is
	 * empty or too long.
	 */
	public Comment comment(Accounts.Account who, Day d, String text, String replyTo) {
		Comment cm = comment(who, text, replyTo);
		if (cm != null) {
			cm.diaryId = d.diaryId;
			d.comments.add(cm);
			server.publish(LocalServer.COMMENTED, "accountId", who.accountId, "toAccountId", owner(d), "familyId",
					d.familyId, "diaryId", d.diaryId, "content", cm.commentContent);
		}
		return cm;
	}

	/** Comments on a picture, as comment(who, day, …) does on a day. */
	public Comment comment(Accounts.Account who, Pic p, String text, String replyTo) {
		Comment cm = comment(who, text, replyTo);
		if (cm != null) {
			cm.picId = p.picId;
			comments(p.picId).add(cm);
			server.publish(LocalServer.COMMENTED, "accountId", who.accountId, "toAccountId", p.creatorId, "familyId",
					p.familyId, "picId", p.picId, "content", cm.commentContent);
		}
		return cm;
	}

	private Comment comment(Accounts.Account me, String content, String to) {
		String text = content == null ? "" : content.trim();
		if (text.isEmpty() || text.length() > 140) {
			return null;
		}
		Comment cm = new Comment();
		cm.commentId = String.valueOf(nextId.getAndIncrement());
		cm.commentPerson = me.accountId;
		cm.commentPersonName = me.nickName;
		cm.commentIconUrl = me.iconUrl;
		cm.commentContent = text;
		cm.commentDatetime = format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
		Accounts.Account replied = to == null || to.isEmpty() ? null : server.accounts.byId(to);
		if (replied != null) {
			cm.replyToPerson = replied.accountId;
			cm.replyToPersonName = replied.nickName;
		}
		return cm;
	}

	/** The answer to a new comment: its id, or the length rule it broke. */
	private static Object added(Comment cm) {
		return cm == null ? LocalServer.fail("1", "请输入1~140字的评论")
				: LocalServer.ok(LocalServer.map("commentId", cm.commentId));
	}

	private static Object deleteComment(List<Comment> list, String commentId, Accounts.Account me) {
		for (Comment cm : list) {
			if (cm.commentId.equals(commentId)) {
				if (!cm.commentPerson.equals(me.accountId)) {
					return LocalServer.fail("1", "只能删除自己的评论");
				}
				list.remove(cm);
				return LocalServer.map("ret", "0", "msg", "删除成功");
			}
		}
		return LocalServer.fail("400015", "该评论已被删除");
	}

	private static List<Pic> sorted(List<Pic> list) {
		List<Pic> out = new ArrayList<>(list);
		out.sort((a, b) -> a.picDateStamp.equals(b.picDateStamp) ? a.picId.compareTo(b.picId)
				: Long.compare(a.picDateStamp, b.picDateStamp));
		return out;
	}

	/** The first baby's birthday as PicList parses it ("yyyy-MM-dd hh:mm:ss"), or "". */
	private static String babyBirthday(Families.Family f) {
		if (f.babyList.isEmpty() || f.babyList.get(0).birthdayString == null) {
			return "";
		}
		String b = f.babyList.get(0).birthdayString;
		return b.length() == 10 ? b + " 00:00:00" : b;
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static String now() {
		return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	static String format(String pattern, long millis) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(ZONE);
		return f.format(new Date(millis));
	}

	/** The time in the servers' zone, or null when the text is no such date. */
	static Long parse(String pattern, String text) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(ZONE);
		f.setLenient(false);
		try {
			return text == null ? null : f.parse(text.trim()).getTime();
		} catch (ParseException e) {
			return null;
		}
	}
}
