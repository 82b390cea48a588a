// Stand-in for the app's back-end server: not the real service; a local server that answers from the data of its
// own data file: the static host over plain HTTP as a proxy (http.proxyHost/http.proxyPort), the API host over
// TLS only, through a tunnel that takes the proxy's CONNECT (https.proxyHost/https.proxyPort), with a key pair made
// by keytool for this run.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class BackendServer {

	static final String M = "m.app-service.example", API = "/ZLH";
	static final String S = "static.app-service.example", APP = "/app/client/android/";

	private final HttpServer server;
	private final HttpsServer secure;
	private final ServerSocket tunnel;
	private final KeyStore keys;
	private final JSONObject data;
	private final Map<String, JSONObject> devices = new HashMap<>();
	private final Map<Integer, byte[]> images = new HashMap<>();
	private final List<String> requests = new ArrayList<>();

	private BackendServer(JSONObject data) throws Exception {
		this.data = data;
		keys = keyPair();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		km.init(keys, PASS);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(km.getKeyManagers(), null, null);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer s : new HttpServer[] { server, secure }) {
			s.createContext("/", ex -> {
				try (ex) {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			s.start();
		}
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			for (;;) {
				Socket c = tunnel.accept();
				daemon(() -> connect(c));
			}
		});
	}

	private static final char[] PASS = "backend".toCharArray();

	// a new key pair and certificate for the API host, made by the JDK's keytool (its arguments as a list)
	private static KeyStore keyPair() throws Exception {
		File f = File.createTempFile("backend", ".p12");
		f.delete();
		f.deleteOnExit();
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
				"-keystore", f.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASS), "-alias", "api",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=" + M, "-ext", "SAN=dns:" + M)
				.redirectErrorStream(true).start();
		p.getInputStream().transferTo(OutputStream.nullOutputStream());
		if (p.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(f.toPath())) {
			ks.load(in, PASS);
		}
		return ks;
	}

	/** A TLS context that trusts this server's certificate, for the app's connections. */
	public SSLContext trust() throws Exception {
		TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tm.init(keys);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(null, tm.getTrustManagers(), null);
		return c;
	}

	interface Job {
		void run() throws Exception;
	}

	private static void daemon(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				// a closed connection or server ends its thread
			}
		});
		t.setDaemon(true);
		t.start();
	}

	// one proxy connection: "CONNECT api-host:443", then the bytes both ways between it and the TLS server
	private void connect(Socket c) throws Exception {
		try (c; Socket s = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0)
					return;
				head.append((char) b);
			}
			boolean api = head.toString().startsWith("CONNECT " + M + ":443 ");
			c.getOutputStream().write((api ? "HTTP/1.1 200 Connection established\r\n\r\n" : "HTTP/1.1 403 Forbidden\r\n\r\n").getBytes());
			if (!api)
				return;
			daemon(() -> {
				in.transferTo(s.getOutputStream());
				s.shutdownOutput();
			});
			s.getInputStream().transferTo(c.getOutputStream());
		}
	}

	public static BackendServer start(File data) throws Exception {
		return new BackendServer(new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)));
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public int tunnelPort() {
		return tunnel.getLocalPort();
	}

	public synchronized byte[] image(int linkId) {
		return images.get(linkId);
	}

	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	private void serve(HttpExchange ex) throws Exception {
		URI uri = ex.getRequestURI();
		// requests through the tunnel are for the API host; the plain proxy serves only the static host
		String host = ex instanceof HttpsExchange ? M : S.equals(uri.getHost()) ? S : null, path = uri.getPath(), q = uri.getRawQuery();
		synchronized (this) {
			requests.add(q == null ? path : path + "?" + uri.getQuery());
		}
		String route = ex.getRequestMethod() + " " + path;
		Object r = null;
		if (M.equals(host)) {
			if (route.equals("POST /ZLH/rest/sign_in")) {
				r = signIn(form(ex).get("uuid"));
			} else if (route.equals("POST /ZLH/rest/login")) {
				Map<String, String> f = form(ex);
				r = login(f.get("mobile"), f.get("password"));
			} else if (route.equals("GET /ZLH/direct/d/list")) {
				Map<String, String> f = decode(q);
				r = list(num(f.get("curPage")), f.getOrDefault("searchText", ""));
			} else if (route.equals("POST /ZLH/direct/d/uploadImage")) {
				r = upload(ex);
			} else if (route.matches("GET /ZLH/direct/d/image/\\d{1,9}")) {
				r = image(num(route.substring(route.lastIndexOf('/') + 1)));
			}
		} else if (S.equals(host)) {
			JSONObject v = data.getJSONObject("version");
			File apk = new File(v.getString("apk"));
			if (route.equals("GET " + APP + "version.json")) {
				r = new JSONObject().put("ver", v.getInt("ver")).put("url", "http://" + S + APP + apk.getName());
			} else if (route.equals("GET " + APP + apk.getName()) && apk.isFile()) {
				apk(ex, Files.readAllBytes(apk.toPath()));
				return;
			}
		}
		if (r instanceof JSONObject) {
			send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
		} else if (r instanceof byte[]) {
			send(ex, 200, "image/jpeg", (byte[]) r);
		} else {
			send(ex, 404, "text/plain", "not found".getBytes());
		}
	}

	private synchronized JSONObject signIn(String uuid) throws Exception {
		if (uuid == null || uuid.isEmpty())
			return status("01", "设备标识为空");
		JSONObject a = devices.get(uuid);
		if (a == null) {
			// the same device always gets the same account: everything is derived from its uuid
			String h = md5(uuid), d = String.format("%040d", new BigInteger(h, 16));
			a = status("00", null).put("mobile", "9" + d.substring(0, 10)).put("voipAccount", "8" + d.substring(10, 23))
					.put("voipPwd", h.substring(0, 8)).put("subAccountSid", h).put("subToken", md5(h + uuid));
			devices.put(uuid, a);
		}
		return a;
	}

	private synchronized JSONObject login(String mobile, String password) throws Exception {
		JSONArray accounts = data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.getJSONObject(i);
			if (a.getString("mobile").equals(mobile) && a.getString("password").equals(password)) {
				JSONObject r = status("00", null);
				for (String k : new String[] { "mobile", "name", "linkId", "voipAccount", "voipPwd", "subAccountSid", "subToken" })
					r.put(k, a.get(k));
				return r.put("link_image", business(a.getInt("linkId")).getString("link_image"));
			}
		}
		return status("01", "用户名或密码错误");
	}

	private synchronized JSONObject list(int page, String text) throws Exception {
		JSONArray all = data.getJSONArray("businesses"), result = new JSONArray();
		int size = data.getInt("pageSize"), n = 0;
		long from = (page - 1L) * size;
		String t = text.toLowerCase(Locale.ROOT);
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			if (!b.getString("name").toLowerCase(Locale.ROOT).contains(t))
				continue;
			if (n >= from && n < from + size) {
				JSONObject num = new JSONObject().put("mobile", b.getString("mobile")).put("voipAccount", b.getString("voipAccount"));
				result.put(new JSONObject().put("link_name", b.getString("name")).put("link_image", b.getString("link_image"))
						.put("link_num", new JSONArray().put(num)));
			}
			n++;
		}
		return status("00", null).put("totalPage", (n + size - 1) / size).put("statusResult", result);
	}

	private JSONObject upload(HttpExchange ex) throws Exception {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (!m.find())
			return status("01", "请求格式错误");
		Map<String, byte[]> parts = multipart(ex.getRequestBody().readAllBytes(), m.group(1));
		byte[] id = parts.get("linkId"), file = parts.get("file");
		int linkId = id == null ? -1 : num(new String(id, StandardCharsets.UTF_8).replace("\"", "").trim());
		synchronized (this) {
			JSONObject b = business(linkId);
			if (b == null || file == null)
				return status("01", b == null ? "商家不存在" : "请选择图片");
			images.put(linkId, file);
			b.put("link_image", "https://" + M + API + "/direct/d/image/" + linkId);
		}
		return status("00", "上传成功");
	}

	private void apk(HttpExchange ex, byte[] b) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range"), type = "application/vnd.android.package-archive";
		Matcher m = Pattern.compile("bytes=(\\d{1,18})-").matcher(range == null ? "" : range);
		if (!m.lookingAt()) {
			send(ex, 200, type, b);
			return;
		}
		long from = Long.parseLong(m.group(1));
		if (from >= b.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
			ex.sendResponseHeaders(416, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
		send(ex, 206, type, Arrays.copyOfRange(b, (int) from, b.length));
	}

	private JSONObject business(int linkId) throws Exception {
		JSONArray all = data.getJSONArray("businesses");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("linkId") == linkId)
				return all.getJSONObject(i);
		return null;
	}

	// the parts of a multipart/form-data body by name; ISO-8859-1 maps every byte to one char and back
	static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<>();
		String s = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + boundary;
		Pattern name = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
		for (int at = s.indexOf(sep); at >= 0 && !s.startsWith("--", at + sep.length());) {
			int start = at + sep.length(), head = s.indexOf("\r\n\r\n", start), next = s.indexOf("\r\n" + sep, start);
			if (head < 0 || next < 0 || head > next)
				break;
			Matcher m = name.matcher(s.substring(start, head));
			if (m.find())
				parts.put(m.group(1), s.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1));
			at = next + 2;
		}
		return parts;
	}

	static Map<String, String> form(HttpExchange ex) throws IOException {
		return decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	static Map<String, String> decode(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static JSONObject status(String code, String msg) throws Exception {
		return new JSONObject().put("statusCode", code).putOpt("statusMsg", msg);
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}
}
