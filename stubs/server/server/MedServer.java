// Stand-in for the app's backend, which can't be had: a small working replacement on the JDK's
// HttpServer and Gson. Data lives in memory, seeded from stubs/server/seed/*.json and the app's
// src/main/res/raw/region.json. Every answer is computed from what was stored or sent.
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MedServer {

	/** A reply that is not the usual envelope. */
	public static class Raw {
		final String type;
		final byte[] body;

		public Raw(JsonElement json) {
			this("application/json;charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
		}

		public Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	/** A refused request: the envelope with a non-zero code. */
	public static class Fail extends RuntimeException {
		final String code;

		public Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	private static class Route {
		final String method;
		final Pattern pattern;
		final List<String> names = new ArrayList<String>();
		final Handler handler;

		Route(String method, String path, Handler handler) {
			this.method = method;
			this.handler = handler;
			Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				names.add(m.group(1));
				m.appendReplacement(sb, "([^/]+)");
			}
			m.appendTail(sb);
			pattern = Pattern.compile(sb.toString());
		}
	}

	public static final Gson GSON = new GsonBuilder().serializeNulls().create();
	public static final Random RANDOM = new Random();

	private final HttpServer http;
	private final List<Route> routes = new ArrayList<Route>();
	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	private final Map<String, Long> seqs = new HashMap<String, Long>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The SMS codes this server sent, by phone number; the last one sent counts. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	public final String base;

	public MedServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		List<String> seeds = new ArrayList<String>();
		seeds.add("src/main/res/raw/region.json");
		for (String f : new TreeSet<String>(Arrays.asList(new File("stubs/server/seed").list()))) {
			seeds.add("stubs/server/seed/" + f);
		}
		for (String f : seeds) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(read(f)).getAsJsonObject().entrySet()) {
				for (JsonElement o : e.getValue().getAsJsonArray()) {
					insert(e.getKey(), o.getAsJsonObject());
				}
			}
		}
		route("GET", "files/{name}", r -> new Raw("image/jpeg", files.get(r.seg("name"))));
		Accounts.register(this);
		Orders.register(this);
		Chat.register(this);
		Emergency.register(this);
		DoctorDesk.register(this);
		Home.register(this);
		Records.register(this);
		Shared.register(this);
		Personal.register(this);
		DoctorAccount.register(this);
		Community.register(this);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
	}

	public static MedServer start(int port) throws IOException {
		MedServer s = new MedServer(port);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		MedServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("server stand-in listening on " + s.base);
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	// ---- routing ----

	/** Routes without {segments} are tried first, so a literal path wins over a pattern. */
	public void route(String method, String path, Handler h) {
		Route r = new Route(method, path, h);
		int i = 0;
		while (r.names.isEmpty() && i < routes.size() && routes.get(i).names.isEmpty()) {
			i++;
		}
		routes.add(r.names.isEmpty() ? i : routes.size(), r);
	}

	private void serve(HttpExchange ex) throws IOException {
		Object out;
		int status = 200;
		try {
			Req r = new Req(this, ex);
			out = dispatch(r);
		} catch (Fail f) {
			out = envelope(f.code, f.getMessage(), null);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = envelope("500", String.valueOf(e), null);
		}
		byte[] body;
		String type;
		if (out instanceof Raw) {
			type = ((Raw) out).type;
			body = ((Raw) out).body;
			if (body == null) {
				status = 404;
				body = new byte[0];
			}
		} else {
			type = "application/json;charset=utf-8";
			body = GSON.toJson(out instanceof Envelope ? out : envelope("0", "成功", out)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private Object dispatch(Req r) throws Exception {
		for (Route route : routes) {
			Matcher m = route.pattern.matcher(r.path);
			if (route.method.equals(r.method) && m.matches()) {
				for (int i = 0; i < route.names.size(); i++) {
					r.segs.put(route.names.get(i), m.group(i + 1));
				}
				synchronized (this) {
					return route.handler.handle(r);
				}
			}
		}
		return new Raw("text/plain", null);
	}

	/** The reply every api/ call gets: code, msg, size and object. */
	static class Envelope {
		String code, msg, size;
		JsonElement object;
	}

	public static Envelope envelope(String code, String msg, Object object) {
		Envelope o = new Envelope();
		o.code = code;
		o.msg = msg;
		o.object = object == null ? JsonNull.INSTANCE : object instanceof JsonElement ? (JsonElement) object : GSON.toJsonTree(object);
		o.size = o.object.isJsonArray() ? String.valueOf(o.object.getAsJsonArray().size()) : "1";
		return o;
	}

	// ---- the in-memory tables ----

	public synchronized List<JsonObject> table(String name) {
		List<JsonObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JsonObject>();
			tables.put(name, t);
		}
		return t;
	}

	/** Stores the row, giving it the next id when it has none. */
	public synchronized JsonObject insert(String table, JsonObject row) {
		long next = seqs.containsKey(table) ? seqs.get(table) : 0;
		if (!row.has("id") || row.get("id").isJsonNull()) {
			row.addProperty("id", ++next);
		} else {
			next = Math.max(next, row.get("id").getAsLong());
		}
		seqs.put(table, next);
		table(table).add(row);
		return row;
	}

	public List<JsonObject> find(String table, Predicate<JsonObject> p) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : table(table)) {
			if (p.test(o)) {
				out.add(o);
			}
		}
		return out;
	}

	public JsonObject first(String table, Predicate<JsonObject> p) {
		List<JsonObject> l = find(table, p);
		return l.isEmpty() ? null : l.get(0);
	}

	public JsonObject byId(String table, long id) {
		return first(table, o -> o.get("id").getAsLong() == id);
	}

	public static Predicate<JsonObject> eq(String field, Object value) {
		return o -> o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value));
	}

	/** offset/limit paging of a list, as the app asks for it. */
	public static JsonArray page(List<JsonObject> rows, Req r, int defLimit) {
		int offset = r.num("offset", 0), limit = r.num("limit", defLimit);
		JsonArray a = new JsonArray();
		for (int i = offset; i < rows.size() && i < offset + limit; i++) {
			a.add(rows.get(i));
		}
		return a;
	}

	/** A stored file, served back by URL. */
	public String saveFile(String name, byte[] data) {
		String key = System.nanoTime() + "_" + name.replaceAll("[^\\w.]", "");
		files.put(key, data);
		return base + "files/" + key;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- a request ----

	public static class Req {
		final MedServer s;
		public final String method, path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, String> segs = new HashMap<String, String>();
		public final List<String[]> fileNames = new ArrayList<String[]>();
		public final List<byte[]> fileData = new ArrayList<byte[]>();
		final String auth;
		String body = "";

		Req(MedServer s, HttpExchange ex) throws IOException {
			this.s = s;
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("^/", "");
			auth = ex.getRequestHeaders().getFirst("Authorization");
			parse(ex.getRequestURI().getRawQuery());
			byte[] data = readAll(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/")) {
				multipart(data, type.substring(type.indexOf("boundary=") + 9));
			} else {
				body = new String(data, StandardCharsets.UTF_8);
				if (type.startsWith("application/x-www-form-urlencoded")) {
					parse(body);
				}
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		}

		private void parse(String q) throws UnsupportedEncodingException {
			if (q == null) {
				return;
			}
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					params.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}

		private void multipart(byte[] data, String boundary) {
			String all = new String(data, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String headers = part.substring(0, head);
				String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				if (!name.find()) {
					continue;
				}
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (file.find()) {
					fileNames.add(new String[] { name.group(1), file.group(1) });
					fileData.add(bytes);
				} else {
					params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		public String seg(String name) {
			return segs.get(name);
		}

		public long segId(String name) {
			return Long.parseLong(segs.get(name));
		}

		public String param(String name) {
			return params.get(name);
		}

		public int num(String name, int def) {
			String v = params.get(name);
			try {
				return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public JsonObject json() {
			String j = body.isEmpty() && params.containsKey("json") ? params.get("json") : body;
			return j.isEmpty() ? new JsonObject() : JsonParser.parseString(j).getAsJsonObject();
		}

		/** Stores every uploaded file and gives their URLs. */
		public List<String> saveFiles() {
			List<String> urls = new ArrayList<String>();
			for (int i = 0; i < fileData.size(); i++) {
				urls.add(s.saveFile(fileNames.get(i)[1], fileData.get(i)));
			}
			return urls;
		}

		/** "0" patient, "1" doctor, or null when the header names nobody. */
		public String role() {
			return who() == null ? null : auth.split(",")[0];
		}

		/** The caller's user or doctor row, from the header SetHttpHeader builds. */
		public JsonObject who() {
			if (auth == null) {
				return null;
			}
			String[] a = auth.split(",", 3);
			if (a.length < 3) {
				return null;
			}
			if ("1".equals(a[0])) {
				return s.first("doctor", o -> a[1].equals(o.get("loginname").getAsString()) && a[2].equals(o.getAsJsonObject("info").get("token").getAsString()));
			}
			return s.first("user", o -> a[1].equals(o.get("loginname").getAsString()) && a[2].equals(o.getAsJsonObject("profiler").get("token").getAsString()));
		}

		public JsonObject user() {
			JsonObject u = who();
			if (u == null || !"0".equals(auth.split(",")[0])) {
				throw new Fail("1000011", "请先登录");
			}
			return u;
		}

		public JsonObject doctor() {
			JsonObject d = who();
			if (d == null || !"1".equals(auth.split(",")[0])) {
				throw new Fail("1000011", "请先登录");
			}
			return d;
		}
	}
}
