package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Stand-in for the app's servers: one in-memory HTTP server (com.sun.net.httpserver, Gson for JSON) that answers
 * the API at Config.host ("mbss-web/…do"), the sign-in service at Config.MPPLogin_url ("ids/login"), the image
 * code, uploads and the few pages the app loads. Every answer is computed from what earlier calls stored.
 * The parts live beside it (Accounts, …); each registers its paths here.
 */
public class LocalServer {

	/** One request: its path, parameters (query, form or multipart fields), headers, files and body. */
	public static class Call {
		public String method;
		public String path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		public Map<String, List<String>> headers;
		public byte[] body;

		public String param(String name) {
			return params.get(name);
		}

		public String header(String name) {
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
					return e.getValue().get(0);
				}
			}
			return null;
		}
	}

	/** An answer: status, content type and bytes. */
	public static class Reply {
		final int status;
		final String type;
		final byte[] bytes;

		public Reply(int status, String type, byte[] bytes) {
			this.status = status;
			this.type = type;
			this.bytes = bytes;
		}
	}

	/** A path's handler: returns a Reply, or any other object, which goes out as JSON. */
	public interface Route {
		Object handle(Call call) throws Exception;
	}

	public static final Gson GSON = new GsonBuilder().serializeNulls().create();

	/**
	 * What happens in the server, published by the part where it happens, for the parts that make something of it
	 * (messages, counts). Each event carries the fields named beside it.
	 */
	/** A file arrived at the upload receiver: fileId, familyId, fileName. */
	public static final String FILE_STORED = "fileStored";
	/** Pictures were added to a family's album: accountId (who), familyId, picIds (List of String). */
	public static final String PICTURES_ADDED = "picturesAdded";
	/** A comment on a picture or a day: accountId (who), toAccountId (the owner), familyId, picId or diaryId, content. */
	public static final String COMMENTED = "commented";
	/** A picture was favourited (liked): accountId (who), toAccountId (the owner), picId. */
	public static final String FAVOURITED = "favourited";
	/** Someone asked to join a circle: accountId (who), circleId, toAccountId (the circle's admin), content, approvalId. */
	public static final String JOIN_REQUESTED = "joinRequested";
	/** A reply or comment in a circle's topic: accountId (who), toAccountId, topicId, replyId, content. */
	public static final String REPLIED = "replied";

	private final HttpServer http;
	private HttpServer http80;
	private final Map<String, Route> routes = new ConcurrentHashMap<>();
	private final Map<String, List<Consumer<Map<String, Object>>>> listeners = new ConcurrentHashMap<>();
	public final Accounts accounts;
	public final Families families;
	public final AppInfo appInfo;
	public final Files files;
	public final Albums albums;
	public final Circles circles;
	public final Reports reports;
	public final Messages messages;
	public final Shows shows;
	public final Uploads uploads;
	public final VideoCloud videoCloud;
	public final Topics topics;
	public final Mine mine;
	public final Box box;
	public final Shares shares;

	public LocalServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		accounts = new Accounts(this);
		families = new Families(this);
		appInfo = new AppInfo(this);
		files = new Files(this);
		albums = new Albums(this);
		circles = new Circles(this);
		reports = new Reports(this);
		messages = new Messages(this);
		shows = new Shows(this);
		uploads = new Uploads(this);
		videoCloud = new VideoCloud(this);
		topics = new Topics(this);
		mine = new Mine(this);
		box = new Box(this);
		shares = new Shares(this);
	}

	/**
	 * Also answers on port 80 of this machine, for the hosts the app writes out in full (the video cloud, the
	 * connectivity probe), which the test JVM resolves to 127.0.0.1 (src/test/resources/hosts). Another test run may
	 * hold the port a while: it is tried again for up to a minute.
	 */
	public synchronized void listenOnPort80() throws IOException, InterruptedException {
		if (http80 == null) {
			for (int i = 0; http80 == null; i++) {
				try {
					http80 = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				} catch (BindException e) {
					if (i >= 600) {
						throw e;
					}
					Thread.sleep(100);
				}
			}
			http80.createContext("/", this::serve);
			http80.setExecutor(Executors.newCachedThreadPool());
			http80.start();
		}
	}

	/** Tells the parts that listen for the kind of event. */
	public void publish(String kind, Object... kv) {
		Map<String, Object> event = map(kv);
		for (Consumer<Map<String, Object>> l : listeners.getOrDefault(kind, List.of())) {
			l.accept(event);
		}
	}

	/** Listens for a kind of event. */
	public void subscribe(String kind, Consumer<Map<String, Object>> listener) {
		listeners.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>()).add(listener);
	}

	public static LocalServer start() throws IOException {
		LocalServer s = new LocalServer();
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		if (http80 != null) {
			http80.stop(0);
		}
		files.stop();
	}

	/** http://127.0.0.1:port/ */
	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** The API root that Config.host points at. */
	public String host() {
		return base() + "mbss-web/";
	}

	/** The sign-in service that Config.MPPLogin_url points at. */
	public String passport() {
		return base() + "ids/";
	}

	/** Registers a path (without the leading slash, e.g. "mbss-web/account/getAccount.do"). */
	public void route(String path, Route route) {
		routes.put("/" + path, route);
	}

	/** An API path under mbss-web/. */
	public void api(String path, Route route) {
		route("mbss-web/" + path, route);
	}

	/** {"ret":"0","msg":"成功","data":data} */
	public static Map<String, Object> ok(Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ret", "0");
		m.put("msg", "成功");
		m.put("data", data);
		return m;
	}

	/** {"ret":ret,"msg":msg} */
	public static Map<String, Object> fail(String ret, String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ret", ret);
		m.put("msg", msg);
		return m;
	}

	/** A map from alternating keys and values. */
	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private void serve(HttpExchange ex) throws IOException {
		Object out;
		int status = 200;
		try {
			Call call = read(ex);
			Route r = routes.get(call.path);
			if (r == null && call.path.startsWith("/files/")) {
				out = files.serve(call.path);
			} else if (r == null) {
				out = new Reply(404, "text/plain", ("no such path: " + call.path).getBytes(StandardCharsets.UTF_8));
			} else {
				out = r.handle(call);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		Reply reply = out instanceof Reply ? (Reply) out
				: new Reply(status, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(reply.bytes);
		}
	}

	private static Call read(HttpExchange ex) throws IOException {
		Call c = new Call();
		c.method = ex.getRequestMethod();
		c.path = ex.getRequestURI().getPath();
		c.headers = ex.getRequestHeaders();
		c.body = readAll(ex.getRequestBody());
		parseForm(ex.getRequestURI().getRawQuery(), c.params);
		String type = c.header("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(c.body, StandardCharsets.UTF_8), c.params);
		} else if (type != null && type.startsWith("multipart/form-data")) {
			Multipart.parse(c.body, type, c.params, c.files);
		}
		return c;
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}
}
