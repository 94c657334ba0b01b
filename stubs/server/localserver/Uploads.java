/*
 * Routes the calls that finish an upload: addPic.do takes picType as a form parameter and
 * addPicJson.do takes it from the jsondata JSON, and both check the session before handing the
 * call to the handler registered for that number, which other classes can add through
 * picType(...). The photo and video handlers check family membership and upload permission, and
 * that the file service holds the uploaded bytes; a video also needs a DONE video-cloud file with
 * the same channelWebId and enough of today's allowance. Each then adds the picture to the album
 * and publishes PICTURES_ADDED. The allowance is 600 seconds minus the durations of videos this
 * account created today across its families' albums, and it never goes below zero.
 */
package localserver;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Part of the local server (stand-in for the app's servers): what an upload ends with. picture/addPic.do adds a
 * picture the file service received (rawPicUrl) to the family's album (picType 1); picture/addPicJson.do adds a
 * video the video cloud assembled (picType 4) with its cover. Other kinds of picture go to the part that keeps them
 * (picType 2 fun pictures to Shows; others register with picType(…)). Also the video allowance
 * (picture/getAvailVideoTime.do: seconds of video an account may still upload today) and the page at "/" that the
 * app's connectivity probe (http://www.baidu.com) loads on port 80.
 */
public class Uploads {

	/** Seconds of video an account may upload a day. */
	public static final int VIDEO_SECONDS_PER_DAY = 600;

	private final LocalServer server;
	private final Map<Integer, LocalServer.Route> kinds = new ConcurrentHashMap<>();

	Uploads(LocalServer s) {
		server = s;
		kinds.put(Albums.PHOTO, this::addPhoto);
		kinds.put(Albums.VIDEO, this::addVideo);
		kinds.put(Shows.FUN_PICTURE, c -> s.shows.addFunPicture(c));
		s.api("picture/addPic.do", c -> byKind(c, c.param("picType")));
		s.api("picture/addPicJson.do", c -> byKind(c, json(c) == null ? null : str(json(c), "picType")));
		s.api("picture/getAvailVideoTime.do", c -> {
			Accounts.Account me = s.accounts.session(c);
			return me == null ? Accounts.notLoggedIn() : LocalServer.ok(availVideoSeconds(me));
		});
		s.route("", c -> new LocalServer.Reply(200, "text/html;charset=UTF-8",
				"<html><head><title>百度一下</title></head><body>ok</body></html>".getBytes(StandardCharsets.UTF_8)));
	}

	/** Lets another part take addPic.do / addPicJson.do calls of a kind of picture it keeps. */
	public void picType(int picType, LocalServer.Route route) {
		kinds.put(picType, route);
	}

	private Object byKind(LocalServer.Call c, String picType) throws Exception {
		if (server.accounts.session(c) == null) {
			return Accounts.notLoggedIn();
		}
		LocalServer.Route r;
		try {
			r = kinds.get(Integer.parseInt(String.valueOf(picType).trim()));
		} catch (NumberFormatException e) {
			r = null;
		}
		return r == null ? LocalServer.fail("1", "参数错误") : r.handle(c);
	}

	/** addPic.do, picType 1: familyId, picDatetime (ms), rawPicUrl (the file service's fileUrl), isThumbs. */
	private Object addPhoto(LocalServer.Call c) {
		Accounts.Account me = server.accounts.session(c);
		Families.Family f = server.families.byId(c.param("familyId"));
		if (f == null || f.member(me.accountId) == null) {
			return LocalServer.fail("1", "你不是该家庭的成员");
		}
		if (f.member(me.accountId).uploadAuth != 0) {
			return LocalServer.fail("500006", "您没有上传权限");
		}
		String url = c.param("rawPicUrl");
		if (!uploaded(url)) {
			return LocalServer.fail("1", "图片不存在");
		}
		Long taken = number(c.param("picDatetime"));
		Albums.Pic p = server.albums.add(me, f.familyId, Albums.PHOTO, url,
				taken == null ? System.currentTimeMillis() : taken);
		server.publish(LocalServer.PICTURES_ADDED, "accountId", me.accountId, "familyId", f.familyId, "picIds",
				List.of(p.picId));
		return LocalServer.ok(p.picId);
	}

	/**
	 * addPicJson.do, picType 4: jsondata with familyId, rawPicUrl (the cover's fileUrl), coverImage, picDatetime,
	 * duration (s) and the video cloud's fid, videoId and channelWebId of a video it holds complete.
	 */
	private Object addVideo(LocalServer.Call c) {
		Accounts.Account me = server.accounts.session(c);
		JsonObject in = json(c);
		Families.Family f = server.families.byId(str(in, "familyId"));
		if (f == null || f.member(me.accountId) == null) {
			return LocalServer.fail("1", "你不是该家庭的成员");
		}
		if (f.member(me.accountId).uploadAuth != 0) {
			return LocalServer.fail("500006", "您没有上传权限");
		}
		Long fid = number(str(in, "fid"));
		VideoCloud.Video v = fid == null ? null : server.videoCloud.byFid(fid);
		if (v == null || v.status != VideoCloud.DONE || !v.channelWebId.equals(str(in, "channelWebId"))) {
			return LocalServer.fail("1", "视频未上传完成");
		}
		String cover = str(in, "rawPicUrl");
		if (!uploaded(cover)) {
			return LocalServer.fail("1", "封面图片不存在");
		}
		Long duration = number(str(in, "duration"));
		if (duration != null && duration > availVideoSeconds(me)) {
			return LocalServer.fail("1", "今日可上传的视频时长不足");
		}
		Long taken = number(str(in, "picDatetime"));
		Albums.Pic p = server.albums.add(me, f.familyId, Albums.VIDEO, cover,
				taken == null ? System.currentTimeMillis() : taken);
		p.coverImage = str(in, "coverImage");
		p.videoId = v.id;
		p.channelWebId = v.channelWebId;
		p.fid = String.valueOf(v.fid);
		p.videoUrl = v.url;
		p.duration = duration == null ? "0" : String.valueOf(duration);
		server.publish(LocalServer.PICTURES_ADDED, "accountId", me.accountId, "familyId", f.familyId, "picIds",
				List.of(p.picId));
		return LocalServer.ok(p.picId);
	}

	/** The seconds of video the account may still upload today. */
	public int availVideoSeconds(Accounts.Account a) {
		String today = Albums.format("yyyy-MM-dd", System.currentTimeMillis());
		long used = 0;
		for (Families.Family f : server.families.of(a.accountId)) {
			for (Albums.Day d : server.albums.days(f.familyId)) {
				for (Albums.Pic p : d.pics) {
					if (p.picType == Albums.VIDEO && a.accountId.equals(p.creatorId)
							&& String.valueOf(p.createdDatetime).startsWith(today)) {
						Long s = number(p.duration);
						used += s == null ? 0 : s;
					}
				}
			}
		}
		return (int) Math.max(0, VIDEO_SECONDS_PER_DAY - used);
	}

	private boolean uploaded(String url) {
		Files.Stored f = server.files.byUrl(url);
		return f != null && f.bytes != null;
	}

	private static JsonObject json(LocalServer.Call c) {
		try {
			return JsonParser.parseString(String.valueOf(c.param("jsondata"))).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String str(JsonObject o, String name) {
		return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
	}

	private static Long number(String s) {
		try {
			return s == null ? null : Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
