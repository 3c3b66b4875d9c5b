/*
 * Stand-in for the photo station's app server (login, locations, tag, bad pictures, P+ code info).
 * A small working HTTP server on 127.0.0.1 (com.sun.net.httpserver). Its users, parks with their
 * locations and scenes, bad pictures and P+ codes come from its data file pac-server.json (on the
 * class path from stubs/test/resources, same package); every answer is worked out from that data
 * and from what the app sent.
 * The tag bindings it receives are kept in memory while it runs.
 */
package com.welvanex.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PacServer {

	/** Old API login keys older than this are refused. */
	private static final long KEY_LIFETIME_MS = 10 * 60 * 1000L;
	private static final String[] SERVER_FIELDS = {"ftpServerIp", "ftpUser", "ftpPwd"};

	private static HttpServer server;
	private static JSONObject data;
	private static String base;
	/** sessionId -> user id, issued by api/loginPDA. */
	private static final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** Every binding received on api/tag: barcode, picture name and the rest of its line. */
	private static final List<String[]> bindings = new ArrayList<>();

	/** Starts on 127.0.0.1:port (0 = a free port) and returns the port it listens on. */
	public static synchronized int start(int port) throws IOException {
		stop();
		data = load();
		sessions.clear();
		synchronized (bindings) {
			bindings.clear();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", PacServer::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** This server's base URL, e.g. http://127.0.0.1:PORT/ (what AppConfig.apiBase points at). */
	public static String baseUrl() {
		return base;
	}

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("PacServer (stand-in app server) listening on http://127.0.0.1:" + port + "/");
	}

	private static JSONObject load() throws IOException {
		try (InputStream in = PacServer.class.getResourceAsStream("pac-server.json")) {
			if (in == null) {
				throw new IOException("pac-server.json not found on the class path");
			}
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (org.json.JSONException e) {
			throw new IOException("pac-server.json: " + e.getMessage(), e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		int code = 200;
		Object reply;
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			switch (path) {
				case "/api/loginPDA": reply = loginPDA(p); break;
				case "/api/getOrderByLocationByParkId": reply = parkLocations(p); break;
				case "/api/user_login.php": reply = userLogin(p); break;
				case "/api/locations.php": reply = allLocations(); break;
				case "/api/tag": reply = tag(p); break;
				case "/api/getBadPicture": reply = badPictures(p); break;
				case "/api/getPPCodeInfo":
					reply = ppCodeInfo(p);
					if (((JSONObject) reply).getInt("status") == 404) {
						code = 404;
					}
					break;
				default:
					code = 404;
					reply = answer(404, "info", "No such API: " + path);
			}
		} catch (Exception e) {
			code = 500;
			reply = "{\"status\":500,\"info\":\"" + e.getClass().getSimpleName() + "\"}";
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Query string and url-encoded form body together. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(buf);
		parse(buf.toString(StandardCharsets.UTF_8), p);
		return p;
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static JSONObject answer(int status, String key, Object value) throws org.json.JSONException {
		return new JSONObject().put("status", status).put(key, value);
	}

	private static JSONObject user(String id) throws org.json.JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("user").equals(id)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** New API: key = md5(md5(password) + yyyy-MM-dd + user). */
	private static JSONObject loginPDA(Map<String, String> p) throws Exception {
		String id = p.get("user");
		JSONObject u = id == null ? null : user(id);
		if (u == null) {
			return answer(404, "info", "Unknown user " + id);
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String expected = md5(md5(u.getString("password")) + today + id);
		if (!expected.equalsIgnoreCase(p.get("key"))) {
			return answer(401, "info", "Wrong user name or password");
		}
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessionId, id);
		return answer(200, "parkId", u.getString("parkId")).put("sessionId", sessionId).put("info", "OK");
	}

	/** The park's locations (scenes as children), only for a session of a user of that park. */
	private static JSONObject parkLocations(Map<String, String> p) throws Exception {
		String id = sessions.get(String.valueOf(p.get("token")));
		String parkId = p.get("parkId");
		if (id == null || !user(id).getString("parkId").equals(parkId)) {
			return answer(401, "info", "Session not valid for park " + parkId);
		}
		JSONArray locations = new JSONArray(data.getJSONObject("parks").getJSONArray(parkId).toString());
		fillServers(locations, null);
		return answer(200, "info", locations);
	}

	/** Each entry points its app server at this server and inherits missing FTP settings. */
	private static void fillServers(JSONArray list, JSONObject parent) throws org.json.JSONException {
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			o.put("appServerIp", base);
			for (String f : SERVER_FIELDS) {
				if (!o.has(f) && parent != null) {
					o.put(f, parent.optString(f));
				}
			}
			if (o.has("child")) {
				fillServers(o.getJSONArray("child"), o);
			}
		}
	}

	/** Old API: key = md5(ip + time + uid + password); answers the user's location and its prefix. */
	private static JSONObject userLogin(Map<String, String> p) throws Exception {
		String id = p.get("uid");
		JSONObject u = id == null ? null : user(id);
		JSONObject failed = answer(401, "camera_prefix", "").put("location", "");
		if (u == null) {
			return failed.put("error", "Unknown user " + id);
		}
		long time = Long.parseLong(p.get("time"));
		if (Math.abs(System.currentTimeMillis() - time) > KEY_LIFETIME_MS) {
			return failed.put("error", "Login key expired");
		}
		if (!md5(p.get("ip") + time + id + u.getString("password")).equalsIgnoreCase(p.get("key"))) {
			return failed.put("error", "Wrong user name or password");
		}
		JSONObject scene = findScene(u.getString("location"));
		return answer(200, "camera_prefix", scene.getString("cameralPrefixes")).put("location", u.getString("location"));
	}

	/** Old API: every scene of every park as {id, name}. */
	private static JSONArray allLocations() throws org.json.JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject scene : scenes()) {
			out.put(new JSONObject().put("id", scene.getString("locationId")).put("name", scene.getString("location")));
		}
		return out;
	}

	private static JSONObject findScene(String id) throws org.json.JSONException {
		for (JSONObject scene : scenes()) {
			if (scene.getString("locationId").equals(id)) {
				return scene;
			}
		}
		throw new org.json.JSONException("no scene " + id);
	}

	/** The leaves of all parks' location trees. */
	private static List<JSONObject> scenes() throws org.json.JSONException {
		List<JSONObject> out = new ArrayList<>();
		JSONObject parks = data.getJSONObject("parks");
		for (Iterator<String> it = parks.keys(); it.hasNext(); ) {
			leaves(parks.getJSONArray(it.next()), out);
		}
		return out;
	}

	private static void leaves(JSONArray list, List<JSONObject> out) throws org.json.JSONException {
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			if (o.has("child")) {
				leaves(o.getJSONArray("child"), out);
			} else {
				out.add(o);
			}
		}
	}

	/**
	 * Bindings, one per line "barcode,pictureName,...". A token, when sent, must be a known user.
	 * Records each binding and lists the bound pictures it holds as bad.
	 */
	private static JSONObject tag(Map<String, String> p) throws Exception {
		String tag = p.get("tag");
		if (tag == null || tag.trim().isEmpty()) {
			return answer(400, "info", new JSONArray()).put("error", "No tag data");
		}
		if (p.containsKey("token") && user(p.get("token")) == null) {
			return answer(401, "info", new JSONArray()).put("error", "Unknown token " + p.get("token"));
		}
		List<String> bad = allBadPictures();
		JSONArray marked = new JSONArray();
		for (String line : tag.split("\\r?\\n")) {
			String[] f = line.split(",", -1);
			if (f.length < 2 || f[0].isEmpty() || f[1].isEmpty()) {
				return answer(400, "info", new JSONArray()).put("error", "Bad tag line: " + line);
			}
			synchronized (bindings) {
				bindings.add(f);
			}
			if (bad.contains(f[1])) {
				marked.put(f[1]);
			}
		}
		return answer(200, "info", marked);
	}

	private static List<String> allBadPictures() throws org.json.JSONException {
		List<String> out = new ArrayList<>();
		JSONObject byPid = data.getJSONObject("badPictures");
		for (Iterator<String> it = byPid.keys(); it.hasNext(); ) {
			JSONArray names = byPid.getJSONArray(it.next());
			for (int i = 0; i < names.length(); i++) {
				out.add(names.getString(i));
			}
		}
		return out;
	}

	/** The bad picture names held for this device (pid). */
	private static JSONObject badPictures(Map<String, String> p) throws org.json.JSONException {
		String pid = p.get("pid");
		if (pid == null || pid.isEmpty()) {
			return answer(400, "info", new JSONArray()).put("error", "No pid");
		}
		JSONArray names = data.getJSONObject("badPictures").optJSONArray(pid);
		return answer(200, "info", names == null ? new JSONArray() : names);
	}

	/** P+ code lookup: the code's info, or 404 for a code it does not know. */
	private static JSONObject ppCodeInfo(Map<String, String> p) throws org.json.JSONException {
		String code = p.get("photoCode");
		JSONObject info = code == null ? null : data.getJSONObject("ppCodes").optJSONObject(code);
		if (info == null) {
			return answer(404, "info", "Unknown photo code " + code);
		}
		return answer(200, "info", new JSONObject(info.toString()).put("photoCode", code));
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
