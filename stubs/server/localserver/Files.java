package localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the local server (stand-in for the app's servers): the file service. `upload/getFileUrl.do` hands out an
 * upload address (salUrl) and the addresses the file will have (fileUrl, downloadUrl); the upload receiver takes the
 * app's raw-socket multipart POST at the salUrl (absolute URL on the request line, LF or CRLF line ends) and answers
 * "HTTP/1.1 200 OK"; the stored file is then served at both addresses.
 */
public class Files {

	/** One stored (or awaited) file. */
	public static class Stored {
		public final String id;
		public final String familyId;
		public final String fileName;
		public final String picDate;
		public final long declaredSize;
		public volatile byte[] bytes;

		Stored(String id, String familyId, String fileName, String picDate, long declaredSize) {
			this.id = id;
			this.familyId = familyId;
			this.fileName = fileName;
			this.picDate = picDate;
			this.declaredSize = declaredSize;
		}
	}

	private final LocalServer server;
	private final Map<String, Stored> byId = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(30001);
	private final ServerSocket receiver;

	Files(LocalServer s) throws IOException {
		server = s;
		receiver = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::acceptLoop, "upload-receiver");
		t.setDaemon(true);
		t.start();
		s.api("upload/getFileUrl.do", c -> {
			if (s.accounts.session(c) == null) {
				return Accounts.notLoggedIn();
			}
			Stored f = expect(c.param("familyId"), c.param("fileName"), c.param("picDate"), c.param("fileSize"));
			return LocalServer.ok(LocalServer.map("fileUrl", fileUrl(f), "salUrl", salUrl(f), "downloadUrl",
					downloadUrl(f)));
		});
	}

	/** Registers a file the app is about to upload and returns its record. */
	public Stored expect(String familyId, String fileName, String picDate, String fileSize) {
		long size = 0;
		try {
			size = Long.parseLong(String.valueOf(fileSize));
		} catch (NumberFormatException ignored) {
		}
		Stored f = new Stored(String.valueOf(nextId.getAndIncrement()), familyId, fileName, picDate, size);
		byId.put(f.id, f);
		return f;
	}

	/** Stores bytes directly (what an upload would leave), e.g. for a picture a test puts in the album. */
	public Stored put(String fileName, byte[] bytes) {
		Stored f = expect(null, fileName, null, String.valueOf(bytes.length));
		f.bytes = bytes;
		return f;
	}

	public String fileUrl(Stored f) {
		return server.base() + "files/" + f.id;
	}

	public String downloadUrl(Stored f) {
		return server.base() + "files/" + f.id + "/" + safeName(f.fileName);
	}

	public String salUrl(Stored f) {
		return "http://127.0.0.1:" + receiver.getLocalPort() + "/upload/" + f.id;
	}

	/** The stored file an address of this server names (fileUrl or downloadUrl), or null. */
	public Stored byUrl(String url) {
		if (url == null) {
			return null;
		}
		int i = url.indexOf("/files/");
		if (i < 0) {
			return null;
		}
		String rest = url.substring(i + 7);
		int slash = rest.indexOf('/');
		return byId.get(slash < 0 ? rest : rest.substring(0, slash));
	}

	/** Serves GET files/<id>[/<name>]: the stored bytes, or 404 while nothing was uploaded. */
	LocalServer.Reply serve(String path) {
		Stored f = byUrl(path);
		if (f == null || f.bytes == null) {
			return new LocalServer.Reply(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		}
		return new LocalServer.Reply(200, contentType(f.fileName), f.bytes);
	}

	static String contentType(String name) {
		String n = String.valueOf(name).toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".mp4") || n.endsWith(".3gp")) {
			return "video/mp4";
		}
		if (n.endsWith(".zip")) {
			return "application/zip";
		}
		return "image/jpeg";
	}

	private static String safeName(String name) {
		String n = name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
		return n.isEmpty() ? "file" : n;
	}

	void stop() {
		try {
			receiver.close();
		} catch (IOException ignored) {
		}
	}

	private void acceptLoop() {
		while (!receiver.isClosed()) {
			try {
				Socket sock = receiver.accept();
				Thread t = new Thread(() -> receive(sock), "upload-receive");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads one upload: request line and headers (LF or CRLF), Content-Length bytes of multipart body. */
	private void receive(Socket sock) {
		try (Socket s = sock) {
			s.setSoTimeout(30000);
			InputStream in = s.getInputStream();
			String requestLine = line(in);
			Map<String, String> headers = new LinkedHashMap<>();
			String h;
			while ((h = line(in)) != null && !h.isEmpty()) {
				int colon = h.indexOf(':');
				if (colon > 0) {
					headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
				}
			}
			int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
			byte[] body = in.readNBytes(length);
			String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
			Stored f = parts.length > 1 ? byId.get(parts[1].substring(parts[1].lastIndexOf('/') + 1)) : null;
			Map<String, String> params = new LinkedHashMap<>();
			Map<String, byte[]> files = new LinkedHashMap<>();
			Multipart.parse(body, headers.getOrDefault("content-type", ""), params, files);
			boolean ok = f != null && !files.isEmpty();
			if (ok) {
				f.bytes = files.values().iterator().next();
				server.publish(LocalServer.FILE_STORED, "fileId", f.id, "familyId", f.familyId, "fileName", f.fileName);
			}
			OutputStream out = s.getOutputStream();
			String status = ok ? "HTTP/1.1 200 OK" : "HTTP/1.1 400 Bad Request";
			out.write((status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			b.write(c);
		}
		if (c == -1 && b.size() == 0) {
			return null;
		}
		String s = b.toString(StandardCharsets.UTF_8);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}
}
