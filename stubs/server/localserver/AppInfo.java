package localserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the local server (stand-in for the app's servers): the app's releases (version check, and the file of a
 * release for the app to download) and the ads it shows, as stored here.
 */
public class AppInfo {

	public static class Release {
		public String versionNo;
		public String versionName;
		public String versionDesc = "";
		public String versionType = "0";
		public String versionUrl = "";
		public boolean versionForce;
	}

	public static class Ad {
		public String androidVersion;
		public String picPath;
		public String url;
		public String urlType = "0";
		public String adContent = "";
		public String logoUrl = "";
	}

	private final LocalServer server;
	private final List<Release> releases = new CopyOnWriteArrayList<>();
	private final Map<String, List<Ad>> ads = new ConcurrentHashMap<>();

	AppInfo(LocalServer s) {
		server = s;
		Release first = new Release();
		first.versionNo = "1";
		first.versionName = "1.0.0";
		releases.add(first);
		s.api("version/getVersion.do", c -> {
			Release latest = releases.get(releases.size() - 1);
			Map<String, Object> data = LocalServer.map("versionNo", latest.versionNo, "versionName",
					latest.versionName, "versionDesc", latest.versionDesc, "versionType", latest.versionType,
					"versionUrl", latest.versionUrl, "versionForce", latest.versionForce, "update",
					older(c.param("appVersion"), latest));
			return LocalServer.ok(data);
		});
		LocalServer.Route ad = c -> LocalServer.ok(ads.getOrDefault(String.valueOf(c.param("adType")), new ArrayList<>()));
		s.api("ad/getAdV2", ad);
		s.api("ad/getAdV2.do", ad);
	}

	/** Publishes a new release; clients older than it are told to update. */
	public void release(Release r) {
		releases.add(r);
	}

	/** Publishes a new release with its installation file, which the server serves at the release's versionUrl. */
	public void release(Release r, byte[] apk) {
		r.versionUrl = server.files.downloadUrl(server.files.put("Babeshow-" + r.versionName + ".apk", apk));
		release(r);
	}

	/** Stores an ad of the type (3 the start's splash ad, 1 the treasure box's). */
	public void ad(String adType, Ad a) {
		ads.computeIfAbsent(adType, k -> new CopyOnWriteArrayList<>()).add(a);
	}

	/** Whether the client's version (a name such as "1.0.0", or a code such as "1.0") is older than the release. */
	static boolean older(String client, Release latest) {
		if (client == null || client.isEmpty()) {
			return false;
		}
		if (client.chars().filter(ch -> ch == '.').count() >= 2) {
			return compareNames(client, latest.versionName) < 0;
		}
		return Double.parseDouble(client) < Double.parseDouble(latest.versionNo);
	}

	static int compareNames(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}
}
