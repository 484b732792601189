/*
 * A stand-in for the app's server, used for running and testing the app on this machine.
 * It is NOT the real server: a small HTTP + JSON replacement that answers the same requests
 * from its own seed data (seed.json on the class path) and keeps greets, follows and uploaded
 * avatars in memory, per instance. Sign-in and billing are not rebuilt: the signed-in user is
 * fixed by the seed data and is not VIP unless a test calls setVip(true).
 *
 * Run by hand: java -cp <classes>:<gson jar>:stubs/server/data stubserver.StubServer [port]
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	/** seed fields that are not sent as they are (replaced by computed ones) */
	private static final String[] INTERNAL = { "income_level", "albums", "visitors", "followers", "follows" };

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer server;
	private final String me;
	private final int perPage;
	private final List<String> provinces = new ArrayList<String>();
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	private final JsonArray ads;
	private final Set<String> greeted = new HashSet<String>();
	private final Set<String> follows = new HashSet<String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private volatile boolean vip = false;
	private int uploadCount = 0;

	public StubServer(int port) {
		JsonObject seed = loadSeed();
		me = seed.get("me").getAsString();
		perPage = seed.get("per_page").getAsInt();
		for (JsonElement e : seed.getAsJsonArray("provinces")) {
			provinces.add(e.getAsString());
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			users.put(u.get("uid").getAsString(), u);
		}
		ads = seed.getAsJsonArray("ads");
		follows.addAll(strings(users.get(me), "follows"));
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
		}
		// default executor: one dispatcher thread, so the state needs no locking
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					route(ex);
				} catch (Exception e) {
					e.printStackTrace();
					if (ex.getResponseCode() == -1) {
						sendJson(ex, 500, error(1, "服务器内部错误"));
					}
				} finally {
					ex.close();
				}
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** the only way to make the signed-in user VIP */
	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		new StubServer(port).start();
		System.out.println("stub server on http://127.0.0.1:" + port + "/");
	}

	private static JsonObject loadSeed() {
		InputStream in = StubServer.class.getClassLoader().getResourceAsStream("seed.json");
		if (in == null) {
			throw new IllegalStateException("seed.json not on the class path");
		}
		try {
			Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
			JsonObject seed = JsonParser.parseReader(r).getAsJsonObject();
			r.close();
			return seed;
		} catch (IOException e) {
			throw new IllegalStateException("cannot read seed.json", e);
		}
	}

	// ---- routing

	private void route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.length() == 0) {
			host = "127.0.0.1:" + server.getAddress().getPort();
		}
		String base = "http://" + host;

		if (path.startsWith("/api/")) {
			JsonObject r;
			if (path.equals("/api/users/search")) {
				r = search(q, base, false);
			} else if (path.equals("/api/users/online")) {
				r = search(q, base, true);
			} else if (path.equals("/api/greet")) {
				r = greet(q.get("uid"));
			} else if (path.equals("/api/follow")) {
				r = follow(q.get("uid"));
			} else if (path.equals("/api/abilities")) {
				r = error(0, "");
				r.addProperty("can_search_online", vip);
			} else if (path.equals("/api/user")) {
				r = detail(q.get("uid"), base);
			} else if (path.equals("/api/avatar")) {
				r = avatar(readAll(ex.getRequestBody()), base);
			} else {
				sendJson(ex, 404, error(1, "接口不存在：" + path));
				return;
			}
			sendJson(ex, 200, r);
		} else if (path.startsWith("/uploads/")) {
			byte[] data = uploads.get(path.substring("/uploads/".length()));
			if (data == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "image/jpeg", data);
			}
		} else if (path.startsWith("/img/") && path.endsWith(".png")) {
			send(ex, 200, "image/png", png(path));
		} else {
			String html = "<html><body><h1>" + escape(path) + "</h1></body></html>";
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- api

	private JsonObject search(Map<String, String> q, String base, boolean onlineOnly) {
		if (onlineOnly && !vip) {
			return error(1, "在线搜索仅限VIP会员使用，请先开通VIP");
		}
		String province;
		int minAge, maxAge, minHeight, maxHeight, minIncome, page;
		try {
			province = province(q.get("province"));
			minAge = num(q, "min_age");
			maxAge = num(q, "max_age");
			minHeight = num(q, "min_height");
			maxHeight = num(q, "max_height");
			minIncome = num(q, "min_income");
			page = num(q, "page");
		} catch (IllegalArgumentException e) {
			return error(1, "参数错误：" + e.getMessage());
		}
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject u : users.values()) {
			if (u.get("uid").getAsString().equals(me)) {
				continue;
			}
			if (onlineOnly && integer(u, "online_status") != 1) {
				continue;
			}
			if (province != null && !province.equals(text(u, "province"))) {
				continue;
			}
			if (!inRange(integer(u, "age"), minAge, maxAge) || !inRange(integer(u, "height"), minHeight, maxHeight)) {
				continue;
			}
			if (minIncome > 0 && integer(u, "income_level") < minIncome) {
				continue;
			}
			hits.add(u);
		}
		int totalPages = Math.max(1, (hits.size() + perPage - 1) / perPage);
		page = Math.min(Math.max(page, 1), totalPages);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * perPage; i < Math.min(hits.size(), page * perPage); i++) {
			list.add(simple(hits.get(i), base));
		}
		JsonArray media = new JsonArray();
		for (JsonElement e : ads) {
			JsonObject ad = e.getAsJsonObject().deepCopy();
			ad.addProperty("image_url", url(base, text(ad, "image_url")));
			ad.addProperty("url", url(base, text(ad, "url")));
			media.add(ad);
		}
		JsonObject r = error(0, "");
		r.add("list", list);
		r.addProperty("per_page", perPage);
		r.addProperty("current_page", page);
		r.addProperty("total_pages", totalPages);
		r.addProperty("can_search_online", vip);
		r.add("media_list", media);
		return r;
	}

	private JsonObject greet(String uid) {
		JsonObject r;
		if (uid == null || !users.containsKey(uid)) {
			r = error(1, "用户不存在");
		} else if (uid.equals(me)) {
			r = error(1, "不能和自己打招呼");
		} else if (!greeted.add(uid)) {
			r = error(1, "您已经和TA打过招呼了");
		} else {
			r = error(0, "招呼已发送");
		}
		r.addProperty("uid", uid == null ? "" : uid);
		return r;
	}

	private JsonObject follow(String uid) {
		if (uid == null || !users.containsKey(uid)) {
			return error(1, "用户不存在");
		}
		if (uid.equals(me)) {
			return error(1, "不能关注自己");
		}
		follows.add(uid);
		return error(0, "关注成功");
	}

	private JsonObject detail(String uid, String base) {
		if (uid == null || uid.length() == 0) {
			uid = me;
		}
		JsonObject u = users.get(uid);
		if (u == null) {
			return error(1, "用户不存在");
		}
		boolean isMe = uid.equals(me);
		JsonObject r = error(0, "");
		for (Map.Entry<String, JsonElement> e : u.entrySet()) {
			r.add(e.getKey(), e.getValue().deepCopy());
		}
		for (String key : INTERNAL) {
			r.remove(key);
		}
		r.addProperty("avatar", url(base, text(u, "avatar")));
		if (isMe) {
			r.addProperty("vip", vip);
		}
		r.addProperty("followed", follows.contains(uid));
		JsonArray albums = new JsonArray();
		for (String p : strings(u, "albums")) {
			JsonObject a = new JsonObject();
			a.addProperty("small", url(base, p));
			a.addProperty("big", url(base, p));
			albums.add(a);
		}
		r.add("albums", albums);
		r.addProperty("total_albums", albums.size());
		List<String> visitorIds = strings(u, "visitors");
		JsonArray visitors = new JsonArray();
		for (String v : visitorIds) {
			JsonObject g = users.get(v);
			if (g != null) {
				JsonObject guest = new JsonObject();
				guest.addProperty("uid", v);
				guest.addProperty("nickname", text(g, "nickname"));
				guest.addProperty("avatar", url(base, text(g, "avatar")));
				visitors.add(guest);
			}
		}
		r.add("visitors", visitors);
		r.addProperty("total_visitors", visitorIds.size());
		r.addProperty("total_follows", isMe ? follows.size() : strings(u, "follows").size());
		int followers = strings(u, "followers").size();
		if (!isMe && follows.contains(uid) && !strings(u, "followers").contains(me)) {
			followers++;
		}
		r.addProperty("total_followers", followers);
		return r;
	}

	private JsonObject avatar(byte[] body, String base) {
		if (body.length == 0) {
			return error(1, "上传的图片为空");
		}
		uploadCount++;
		String name = "avatar" + System.currentTimeMillis() + "_" + uploadCount + ".jpg";
		uploads.put(name, body);
		JsonObject u = users.get(me);
		u.addProperty("avatar", "/uploads/" + name);
		u.addProperty("avatar_auth", 0);
		JsonObject r = error(0, "头像上传成功，等待审核");
		r.addProperty("avatar_auth", 0);
		r.addProperty("small", url(base, "/uploads/" + name));
		return r;
	}

	/** the UserSimpleB of a list entry */
	private JsonObject simple(JsonObject u, String base) {
		JsonObject s = new JsonObject();
		s.add("uid", u.get("uid"));
		s.add("nickname", u.get("nickname"));
		s.add("age", u.get("age"));
		s.add("height", u.get("height"));
		s.add("income", u.get("income"));
		s.addProperty("total_albums", strings(u, "albums").size());
		if (u.has("distance")) {
			s.add("distance", u.get("distance"));
		}
		String avatar = url(base, text(u, "avatar"));
		s.addProperty("big_avatar", avatar);
		s.addProperty("small_avatar", avatar);
		s.add("province", u.get("province"));
		s.add("vip", u.get("vip"));
		s.add("personalities", u.get("personalities"));
		s.add("interests", u.get("interests"));
		return s;
	}

	// ---- helpers

	private static JsonObject error(int code, String reason) {
		JsonObject r = new JsonObject();
		r.addProperty("error", code);
		r.addProperty("error_reason", reason);
		return r;
	}

	/** null = any province; digits are an index into the province list */
	private String province(String p) {
		if (p == null || p.trim().length() == 0) {
			return null;
		}
		p = p.trim();
		if (p.matches("\\d+")) {
			int i = Integer.parseInt(p);
			if (i >= provinces.size()) {
				throw new IllegalArgumentException("province");
			}
			p = provinces.get(i);
		}
		return p.equals(provinces.get(0)) ? null : p;
	}

	/** absent or empty = 0 */
	private static int num(Map<String, String> q, String key) {
		String v = q.get(key);
		if (v == null || v.trim().length() == 0) {
			return 0;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(key);
		}
	}

	private static boolean inRange(int v, int min, int max) {
		return v >= min && (max <= 0 || v <= max);
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int integer(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	private static List<String> strings(JsonObject o, String key) {
		List<String> list = new ArrayList<String>();
		JsonElement e = o.get(key);
		if (e != null && e.isJsonArray()) {
			for (JsonElement s : e.getAsJsonArray()) {
				list.add(s.getAsString());
			}
		}
		return list;
	}

	/** absolute URL of a server path; "" stays "" */
	private static String url(String base, String path) {
		return path.length() == 0 ? "" : base + path;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** a 32x32 PNG of one colour picked from the path */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xffffff | 0x404040));
		g.fillRect(0, 0, 32, 32);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
		send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
