// Stands in for the app's server (every host the app's code names). One local server, used as the
// JVM's HTTP and HTTPS proxy: it answers absolute-form HTTP requests and CONNECT tunnels, which it
// ends with TLS under a certificate made at run time by the JDK's keytool, trusted through
// javax.net.ssl.trustStore. It answers by path and query, whatever the host.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class Backend {
	/** Every host the app's code names (grep -ohE 'https?://[^/"]+' src/main/java); the certificate lists them all. */
	static final String[] HOSTS = {"m.angler.example", "api.example", "api.fishing.example", "m.anglerapp.example",
			"m.angling.example", "m.app-host.example", "m.app.example", "m.fishing-app.example", "m.fishing.example",
			"m.share-host.example"};
	static final Gson GSON = new Gson();
	private static final String PASS = "backend";
	private static final String JSON = "application/json; charset=utf-8";
	private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
	private static Backend instance;

	public final int port;
	public final Store store;
	/** Request lines that came in plain HTTP, outside a TLS tunnel. */
	public final List<String> cleartext = Collections.synchronizedList(new ArrayList<>());
	private final ServerSocket server;
	private final File keyStore;
	private SSLContext tls;

	/** Answers one request: returns the data of a success (code 1), a Reply, or throws ApiError. */
	@FunctionalInterface
	public interface Handler {
		Object handle(Request r) throws Exception;
	}

	/** A finished answer: JSON with its own message, or raw bytes (images, pages). */
	public static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply json(int code, String message, Object data) {
			JsonObject o = new JsonObject();
			o.addProperty("code", code);
			o.addProperty("message", message);
			o.add("data", GSON.toJsonTree(data == null ? "" : data));
			return new Reply(200, JSON, GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
		}

		/** Success with a message the app shows. */
		public static Reply ok(String message, Object data) {
			return json(1, message, data);
		}
	}

	/** Starts the server once per JVM and points the JVM's proxy and trust store at it. */
	public static synchronized Backend start() {
		if (instance == null) {
			try {
				instance = new Backend();
			} catch (Exception e) {
				throw new IllegalStateException("backend did not start", e);
			}
		}
		return instance;
	}

	public static Store store() {
		return start().store;
	}

	/** Registers a handler for a path such as "api/muser/login" (any case, ".html" and slashes ignored). */
	public static void route(String path, Handler h) {
		ROUTES.put(String.join("/", Request.segments(path)).toLowerCase(Locale.ROOT), h);
	}

	/** Keys and values alternately, for small answers. */
	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private Backend() throws Exception {
		store = new Store(Backend.class.getResourceAsStream("/seed.json"));
		File dir = Files.createTempDirectory("backend").toFile();
		keyStore = new File(dir, "server.p12");
		File cert = new File(dir, "server.cer"), trust = new File(dir, "trust.p12");
		StringBuilder san = new StringBuilder("SAN=");
		for (String h : HOSTS) san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
		keytool("-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-keystore", keyStore.getPath(),
				"-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
		keytool("-exportcert", "-alias", "backend", "-keystore", keyStore.getPath(), "-storetype", "PKCS12",
				"-storepass", PASS, "-file", cert.getPath());
		keytool("-importcert", "-noprompt", "-alias", "backend", "-file", cert.getPath(), "-keystore",
				trust.getPath(), "-storetype", "PKCS12", "-storepass", PASS);
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		port = server.getLocalPort();
		for (String k : new String[]{"http", "https"}) {
			System.setProperty(k + ".proxyHost", "127.0.0.1");
			System.setProperty(k + ".proxyPort", String.valueOf(port));
		}
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("javax.net.ssl.trustStore", trust.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASS);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		route("uploads", Backend::image);
		AccountApi.register();
		FeedApi.register();
		ArticleApi.register();
		MineApi.register();
		ShopApi.register();
		Thread t = new Thread(this::serve, "backend");
		t.setDaemon(true);
		t.start();
		System.out.println("backend: listening on 127.0.0.1:" + port);
	}

	private static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
	}

	/** Made at the first CONNECT with the default provider (Conscrypt under Robolectric by then). */
	private synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStore)) {
				ks.load(in, PASS.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASS.toCharArray());
			SSLContext c = SSLContext.getInstance("TLS");
			c.init(kmf.getKeyManagers(), null, null);
			tls = c;
		}
		return tls;
	}

	private void serve() {
		while (true) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> connection(s), "backend-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void connection(Socket sock) {
		try (Socket s = sock) {
			InputStream in = s.getInputStream();
			String line = readLine(in);
			if (line == null || line.isEmpty()) return;
			if (line.startsWith("CONNECT ")) {
				String host = line.split(" ")[1].replaceFirst(":\\d+$", "");
				for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) ;
				s.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				s.getOutputStream().flush();
				try (SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(s, host, s.getPort(), true)) {
					ssl.setUseClientMode(false);
					InputStream sin = ssl.getInputStream();
					String first = readLine(sin);
					if (first != null && !first.isEmpty()) exchange(first, sin, ssl.getOutputStream());
				}
			} else {
				cleartext.add(line);
				exchange(line, in, s.getOutputStream());
			}
		} catch (Exception e) {
			System.out.println("backend: connection failed: " + e);
		}
	}

	private void exchange(String requestLine, InputStream in, OutputStream out) throws IOException {
		String[] rl = requestLine.split(" ");
		Map<String, String> headers = new LinkedHashMap<>();
		for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
			int c = h.indexOf(':');
			if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
		}
		Request r = new Request(rl[0], rl[1], headers, readBody(in, headers));
		Reply reply = dispatch(r);
		out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\nContent-Type: "
				+ reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		if (!"HEAD".equals(r.method)) out.write(reply.body);
		out.flush();
	}

	/** Finds the handler by the longest registered prefix (3, 2, 1 segments); later segments are key/value pairs. */
	Reply dispatch(Request r) {
		Handler h = null;
		for (int n = Math.min(3, r.segments.size()); n > 0 && h == null; n--) {
			String key = String.join("/", r.segments.subList(0, n)).toLowerCase(Locale.ROOT);
			if ((h = ROUTES.get(key)) != null) r.routed(n);
		}
		if (h == null) {
			System.out.println("backend: no route for " + r.method + " " + r.path);
			return new Reply(404, JSON, Reply.json(0, "no such api: " + r.path, null).body);
		}
		Reply reply;
		try {
			Object o;
			synchronized (store) {
				o = h.handle(r);
			}
			reply = o instanceof Reply ? (Reply) o : Reply.ok("操作成功", o);
		} catch (ApiError e) {
			reply = Reply.json(e.code, e.getMessage(), null);
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, JSON, Reply.json(0, "server error: " + e, null).body);
		}
		System.out.println("backend: " + r.method + " " + r.path + " -> " + reply.status
				+ (JSON.equals(reply.type) ? " " + new String(reply.body, 0, Math.min(reply.body.length, 160), StandardCharsets.UTF_8) : ""));
		return reply;
	}

	/** Uploads/<folder>/<name>: a stored upload, or a drawn picture for the seed's own images (Uploads/seed/...). */
	private static Object image(Request r) throws IOException {
		String path = String.join("/", r.rest);
		byte[] data = Backend.store().upload(path);
		if (data == null && path.startsWith("seed/")) data = placeholder(path);
		if (data == null) return new Reply(404, "text/plain", ("no image " + path).getBytes(StandardCharsets.UTF_8));
		return new Reply(200, Store.imageType(data), data);
	}

	private static byte[] placeholder(String name) throws IOException {
		int w = 480, h = 300;
		int[] px = new int[w * h];
		Arrays.fill(px, java.awt.Color.HSBtoRGB((name.hashCode() & 255) / 255f, 0.45f, 0.85f));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, w, h, px, 0, w);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		String len = headers.get("content-length");
		return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len.trim()));
	}

	/** One CRLF line, byte by byte, so nothing past it is consumed (the TLS handshake follows CONNECT). */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
		return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
	}
}
