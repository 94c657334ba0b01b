/*
 * Keeps videos by file id in memory and answers the upload protocol in order. create checks the
 * signature (MD5 of the key plus the fixed upload URL), takes ids from a counter starting at 7001
 * and registers the per-file routes. It splits the length into 1, 5 or 10 ranges (under 4 MiB,
 * under 20 MiB, otherwise), so 10 MiB gives 5 ranges of 2,097,152 bytes. putRange stores a PUT
 * body whose size matches its range, and uploaded accepts the range when the upload id and range
 * MD5 match. After an accepted range or the whole-file MD5 arrives, assembleIfComplete joins the
 * ranges. If the result matches the MD5, it serves the file through Files and marks it DONE; on a
 * mismatch it drops every range and goes back to QUEUED. A new channel whose feature equals a
 * completed video's shares that video's bytes, MD5 and URL and gets no ranges.
 */
package localserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Part of the local server (stand-in for the app's servers): the video cloud the app uploads videos to, at the
 * hosts it writes out in full (svc.pptvyun.com and api.cloudplay.pptv.com, port 80: the caller starts
 * server.listenOnPort80()). Creating a channel (signed with the cloud account's key) gives the file id (fId); the
 * cloud then asks for the file's MD5 and features, hands out the byte ranges still missing, each with an address
 * that takes the bytes by PUT, marks a range uploaded when the MD5 the client names matches what arrived, and
 * assembles the video when every range is in and the whole file matches its MD5 (status 200). A new channel for a
 * file the cloud already holds (same feature) is complete at once. The assembled video is served by the file
 * service (Files) at Video.url.
 */
public class VideoCloud {

	/** Status of a file: waiting for its first range, ranges arriving, complete. */
	public static final int QUEUED = 0;
	public static final int UPLOADING = 100;
	public static final int DONE = 200;

	/** One byte range [start, end] of a file, with its block id. */
	public static class Range {
		public int start;
		public int end;
		public String bid;
		public String upload_url;
		transient byte[] bytes;
		transient String uploadId;
		transient boolean uploaded;
	}

	/** One video channel and its file. */
	public static class Video {
		public long fid;
		public String id;
		public String channelId;
		public String channelWebId;
		public String channelName;
		public String channelSummary;
		public String categoryId;
		public String userId;
		public String coverUrl;
		public long length;
		public String feature;
		public String md5;
		public String gcid;
		public String cid;
		public volatile int status = QUEUED;
		/** Where the assembled video is served, once complete. */
		public volatile String url;
		public volatile byte[] bytes;
		final List<Range> ranges = new ArrayList<>();
	}

	private final LocalServer server;
	/** The cloud accounts: user name -> API key. */
	private final Map<String, String> keys = new ConcurrentHashMap<>();
	private final Map<Long, Video> byFid = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(7001);

	VideoCloud(LocalServer s) {
		server = s;
		// the two cloud accounts the app signs its video uploads with (the album, circle posts)
		account("video-account@uploads.example", "YOUR_PPYUN_API_KEY");
		account("uploader@example.com", "YOUR_PPTVYUN_API_KEY");
		s.route("svc/v1/api/channel/upload", this::create);
		s.route("vod/blob", this::putRange);
	}

	/** Registers a cloud account whose requests are signed with apitk = MD5(key + URL of the call). */
	public void account(String username, String apiKey) {
		keys.put(username, apiKey);
	}

	public Video byFid(long fid) {
		return byFid.get(fid);
	}

	/** The video of a channel web id (the id the album keeps), or null. */
	public Video byChannelWebId(String channelWebId) {
		for (Video v : byFid.values()) {
			if (v.channelWebId.equals(channelWebId)) {
				return v;
			}
		}
		return null;
	}

	/** POST svc/v1/api/channel/upload: makes the channel and the file id for a video about to be uploaded. */
	private Object create(LocalServer.Call c) {
		JsonObject in;
		try {
			in = JsonParser.parseString(new String(c.body, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			return err(400, "bad request");
		}
		String user = str(in, "username");
		String key = user == null ? null : keys.get(user);
		if (key == null || !md5(key + "http://svc.pptvyun.com/svc/v1/api/channel/upload").equalsIgnoreCase(String.valueOf(str(in, "apitk")))) {
			return err(401, "unauthorized");
		}
		String name = str(in, "name");
		String feature = str(in, "ppfeature");
		long length;
		try {
			length = Long.parseLong(str(in, "length"));
		} catch (RuntimeException e) {
			length = -1;
		}
		if (name == null || name.isEmpty() || feature == null || length <= 0) {
			return err(400, "name, length and ppfeature are required");
		}
		Video v = new Video();
		v.fid = nextId.getAndIncrement();
		v.id = String.valueOf(v.fid + 50000);
		v.channelId = String.valueOf(v.fid + 90000);
		v.channelWebId = "web" + v.fid;
		v.channelName = name;
		v.channelSummary = String.valueOf(str(in, "summary"));
		v.categoryId = String.valueOf(str(in, "categoryid"));
		v.userId = String.valueOf(Math.abs(user.hashCode()));
		v.coverUrl = str(in, "converimg");
		v.length = length;
		v.feature = feature;
		for (Video same : byFid.values()) {
			if (same.status == DONE && feature.equals(same.feature)) {
				v.bytes = same.bytes;
				v.md5 = same.md5;
				v.url = same.url;
				v.status = DONE;
				break;
			}
		}
		if (v.status != DONE) {
			int segs = length < 4L * 1024 * 1024 ? 1 : length < 20L * 1024 * 1024 ? 5 : 10;
			long size = (length + segs - 1) / segs;
			for (int i = 0; i < segs && i * size < length; i++) {
				Range r = new Range();
				r.start = (int) (i * size);
				r.end = (int) Math.min(length, (i + 1) * size) - 1;
				r.bid = v.fid + "-" + i;
				r.upload_url = "http://api.cloudplay.pptv.com/vod/blob?fid=" + v.fid + "&bid=" + r.bid;
				v.ranges.add(r);
			}
		}
		byFid.put(v.fid, v);
		String base = "fsvc/%d/file/" + v.fid + "/";
		server.route(String.format(base, 2) + "action/uploadrange", call -> uploadRange(v));
		server.route(String.format(base, 1) + "md5", call -> commitMd5(v, call));
		server.route(String.format(base, 1) + "features", call -> commitFeatures(v, call));
		server.route(String.format(base, 1) + "uploading", call -> uploading(v));
		server.route(String.format(base, 2) + "action/uploaded", call -> uploaded(v, call));
		return LocalServer.map("err", 0, "data", LocalServer.map("id", v.id, "categoryId", v.categoryId, "userId",
				v.userId, "channelName", v.channelName, "channelSummary", v.channelSummary, "channelId", v.channelId,
				"length", String.valueOf(v.length), "channelWebId", v.channelWebId, "fId", v.fid));
	}

	/** GET fsvc/2/file/{fid}/action/uploadrange: the ranges still missing and what the cloud still needs. */
	private synchronized Object uploadRange(Video v) {
		List<Range> missing = new ArrayList<>();
		for (Range r : v.ranges) {
			if (!r.uploaded) {
				missing.add(r);
			}
		}
		return LocalServer.map("err", 0, "data", LocalServer.map("ranges", v.status == DONE ? List.of() : missing,
				"status", v.status, "needMD5", v.status != DONE && v.md5 == null, "needGCID",
				v.status != DONE && v.gcid == null, "needCID", v.status != DONE && v.cid == null));
	}

	/** POST fsvc/1/file/{fid}/md5?md5=…: the MD5 of the whole file. */
	private synchronized Object commitMd5(Video v, LocalServer.Call c) {
		String md5 = decoded(c, "md5");
		if (md5 == null || !md5.matches("[0-9a-fA-F]{32}")) {
			return LocalServer.map("err", 1, "msg", "md5 required");
		}
		v.md5 = md5.toLowerCase();
		assembleIfComplete(v);
		return LocalServer.map("err", 0);
	}

	/** POST fsvc/1/file/{fid}/features: the file's other fingerprints (JSON body). */
	private synchronized Object commitFeatures(Video v, LocalServer.Call c) {
		try {
			JsonObject in = JsonParser.parseString(new String(c.body, StandardCharsets.UTF_8)).getAsJsonObject();
			String gcid = str(in, "feature_xunlei_gcid");
			String cid = str(in, "feature_xunlei_cid");
			if (gcid == null || cid == null) {
				return LocalServer.map("err", 1, "msg", "features required");
			}
			v.gcid = URLDecoder.decode(gcid, StandardCharsets.UTF_8);
			v.cid = URLDecoder.decode(cid, StandardCharsets.UTF_8);
			return LocalServer.map("err", 0);
		} catch (RuntimeException e) {
			return LocalServer.map("err", 1, "msg", "bad features");
		}
	}

	/** GET fsvc/1/file/{fid}/uploading: how far the upload is. */
	private synchronized Object uploading(Video v) {
		long finished = 0;
		for (Range r : v.ranges) {
			if (r.uploaded) {
				finished += r.end - r.start + 1;
			}
		}
		return LocalServer.map("err", 0, "data", LocalServer.map("status", v.status, "fileSize", v.length,
				"finished", v.status == DONE ? v.length : finished));
	}

	/** PUT vod/blob?fid=…&bid=…: the bytes of one range; answers the upload id. */
	private synchronized Object putRange(LocalServer.Call c) {
		Video v;
		try {
			v = byFid.get(Long.parseLong(String.valueOf(c.param("fid"))));
		} catch (NumberFormatException e) {
			v = null;
		}
		Range r = v == null ? null : range(v, c.param("bid"));
		if (!"PUT".equals(c.method) || r == null) {
			return text(404, "no such block");
		}
		if (c.body.length != r.end - r.start + 1) {
			return text(400, "block size " + c.body.length + " is not " + (r.end - r.start + 1));
		}
		r.bytes = c.body;
		r.uploadId = md5(c.body).substring(0, 16);
		return text(201, r.uploadId);
	}

	/** POST fsvc/2/file/{fid}/action/uploaded?range_md5=…&bid=…&uploadid=…: a range is in. */
	private synchronized Object uploaded(Video v, LocalServer.Call c) {
		Range r = range(v, decoded(c, "bid"));
		if (r == null || r.bytes == null || !r.uploadId.equals(decoded(c, "uploadid"))) {
			return LocalServer.map("err", 1, "msg", "block not uploaded");
		}
		if (!md5(r.bytes).equalsIgnoreCase(String.valueOf(decoded(c, "range_md5")))) {
			r.bytes = null;
			return LocalServer.map("err", 4, "msg", "block md5 mismatch");
		}
		r.uploaded = true;
		v.status = UPLOADING;
		assembleIfComplete(v);
		return LocalServer.map("err", 0);
	}

	/** When every range is in and the file matches its MD5, joins the ranges and serves the video. */
	private void assembleIfComplete(Video v) {
		if (v.status == DONE || v.md5 == null || v.ranges.isEmpty()) {
			return;
		}
		byte[] all = new byte[(int) v.length];
		for (Range r : v.ranges) {
			if (!r.uploaded) {
				return;
			}
			System.arraycopy(r.bytes, 0, all, r.start, r.bytes.length);
		}
		if (!md5(all).equals(v.md5)) {
			for (Range r : v.ranges) {
				r.uploaded = false;
				r.bytes = null;
			}
			v.status = QUEUED;
			return;
		}
		v.bytes = all;
		v.url = server.files.fileUrl(server.files.put(v.channelName + ".mp4", all));
		v.status = DONE;
	}

	private static Range range(Video v, String bid) {
		for (Range r : v.ranges) {
			if (r.bid.equals(bid)) {
				return r;
			}
		}
		return null;
	}

	/** A query value the app encoded twice (URLEncoder, then URLEncodedUtils): the server decoded it once. */
	private static String decoded(LocalServer.Call c, String name) {
		String v = c.param(name);
		return v == null ? null : URLDecoder.decode(v, StandardCharsets.UTF_8);
	}

	private static String str(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
	}

	private static Map<String, Object> err(int code, String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("err", code);
		m.put("msg", msg);
		return m;
	}

	private static LocalServer.Reply text(int status, String s) {
		return new LocalServer.Reply(status, "text/plain", s.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(String s) {
		return md5(s.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
