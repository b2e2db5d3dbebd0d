// Stand-in for BanJia's backend server (the frame): a small HTTP server on this machine that routes the app's POST paths to in-memory handlers and serves the stored pictures.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.norvevia.util.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	public static class Fail extends RuntimeException {
		final int code;
		final String key;

		public Fail(String key, String text) {
			this(0, key, text);
		}

		public Fail(int code, String key, String text) {
			super(text);
			this.code = code;
			this.key = key;
		}
	}

	public static class Req {
		public final Map<String, String> p = new HashMap<String, String>();
		public final Map<String, List<String>> files = new HashMap<String, List<String>>();
		public String path, setCookie;

		public String str(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		public int num(String k) {
			String v = str(k).trim();
			return v.length() == 0 ? 0 : Integer.parseInt(v);
		}

		public Users.User user() {
			Users.User u = Users.byId(str("u_id"));
			if (u == null || u.token == null || !u.token.equals(str("token")))
				throw new Fail("NO_AUTH", "请重新登录");
			return u;
		}
	}

	static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	static final Map<String, Handler> routes = new HashMap<String, Handler>();
	static final Map<String, byte[]> stored = new HashMap<String, byte[]>();
	static long seq = new java.util.Random().nextInt(1 << 30);
	private final HttpServer server;

	private BackendServer(HttpServer s) {
		server = s;
	}

	public static BackendServer start(int port) throws IOException {
		Users.register();
		Classes.register();
		Diaries.register();
		Notices.register();
		Chats.register();
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		s.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				serve(x);
			}
		});
		s.start();
		return new BackendServer(s);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] a) throws Exception {
		start(new java.net.URL(Constant.UrlTop).getPort());
	}

	public static synchronized void reset() {
		stored.clear();
		Users.reset();
		Classes.reset();
		Diaries.reset();
		Notices.reset();
		Chats.reset();
	}

	public static void route(String path, Handler h) {
		routes.put(path, h);
	}

	public static synchronized String saveFile(byte[] data, String name) {
		int i = name == null ? -1 : name.lastIndexOf('.');
		String f = "/files/" + (stored.size() + 1) + "." + (i < 0 ? "png" : name.substring(i + 1).toLowerCase());
		stored.put(f, data);
		return f;
	}

	public static void push(String u_id, Object pushMessage) {
		Users.User u = Users.byId(u_id);
		if (u != null && u.registrationID != null && u.registrationID.length() > 0)
			JPushInterface.push(u.registrationID, gson.toJson(pushMessage), null);
	}

	public static synchronized String newId() {
		return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++seq);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static void serve(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		byte[] out;
		int status = 200;
		if ("GET".equals(x.getRequestMethod())) {
			int at = path.indexOf('@');
			synchronized (BackendServer.class) {
				out = stored.get(at < 0 ? path : path.substring(0, at));
			}
			if (out == null) {
				out = new byte[0];
				status = 404;
			}
			x.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
		} else {
			JsonObject o = new JsonObject();
			Req r = new Req();
			r.path = path;
			try {
				Handler h = routes.get(path);
				if (h == null)
					throw new Fail(404, "NO_PATH", path);
				read(x, r);
				Object data;
				synchronized (BackendServer.class) {
					data = h.handle(r);
				}
				o.addProperty("code", 1);
				if (data != null)
					o.add("data", gson.toJsonTree(data));
			} catch (Fail f) {
				fail(o, f.code, f.key, f.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				fail(o, 0, "ERROR", String.valueOf(e));
			}
			if (r.setCookie != null)
				x.getResponseHeaders().add("Set-Cookie", "CAKEPHP=" + r.setCookie + "; path=/");
			x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			out = gson.toJson(o).getBytes("UTF-8");
		}
		x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = x.getResponseBody();
		os.write(out);
		os.close();
	}

	static void fail(JsonObject o, int code, String key, String text) {
		JsonObject m = new JsonObject();
		m.addProperty(key, text);
		o.addProperty("code", code);
		o.add("message", m);
	}

	static void read(HttpExchange x, Req r) throws IOException {
		InputStream in = x.getRequestBody();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			bo.write(b, 0, n);
		byte[] body = bo.toByteArray();
		String type = x.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			byte[] sep = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes("ISO-8859-1");
			int i = find(body, java.util.Arrays.copyOfRange(sep, 2, sep.length), 0) + sep.length - 2;
			while (true) {
				int s = find(body, "\r\n\r\n".getBytes("ISO-8859-1"), i);
				int e = find(body, sep, s + 4);
				if (s < 0 || e < 0)
					break;
				String head = new String(body, i, s - i, "UTF-8");
				String name = attr(head, "name"), file = attr(head, "filename");
				byte[] v = java.util.Arrays.copyOfRange(body, s + 4, e);
				if (file == null)
					r.p.put(name, new String(v, "UTF-8"));
				else if (v.length > 0) {
					if (!r.files.containsKey(name))
						r.files.put(name, new ArrayList<String>());
					r.files.get(name).add(saveFile(v, file));
				}
				i = e + sep.length;
			}
		} else
			for (String kv : new String(body, "UTF-8").split("&"))
				if (kv.length() > 0) {
					int e = kv.indexOf('=');
					r.p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
				}
	}

	static String attr(String head, String k) {
		int i = head.indexOf(" " + k + "=\"");
		if (i < 0)
			i = head.indexOf(";" + k + "=\"");
		if (i < 0)
			return null;
		i += k.length() + 3;
		return head.substring(i, head.indexOf('"', i));
	}

	static int find(byte[] a, byte[] s, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - s.length; i++) {
			for (int j = 0; j < s.length; j++)
				if (a[i + j] != s[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
