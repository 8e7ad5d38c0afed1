// Stand-in for the staff server the app talks to (HttpRequest posts to <base URL><key>), which
// can't be had here. It keeps its accounts, sessions and orders in memory, loaded from a JSON
// seed (see seed.json), and answers the same form posts with the same JSON replies.
package staffserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffServer {

	private static final List<String> KEYS = Arrays.asList("login", "register", "resetpassword",
			"updateversion", "info", "takeorderlist", "sendorderlist", "takeorderinfo",
			"sendorderinfo", "acceptorder", "confirmorder", "refuseorder", "searchorder");
	private static final List<String> OPEN_KEYS = KEYS.subList(0, 4);

	private final HttpServer server;
	private final Map<String, JSONObject> staff = new HashMap<String, JSONObject>();
	private final Map<String, String> sessions = new HashMap<String, String>(); // cookie -> phone
	private final List<JSONObject> takeOrders = new ArrayList<JSONObject>();
	private final List<JSONObject> sendOrders = new ArrayList<JSONObject>();
	private final JSONObject version;

	/** A refused request: errcode 1 (or another code) with a reason. */
	private static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		final int errcode;

		Refusal(int errcode, String info) {
			super(info);
			this.errcode = errcode;
		}
	}

	private StaffServer(String seedJson, int port) throws IOException, JSONException {
		JSONObject seed = new JSONObject(seedJson);
		JSONArray accounts = seed.getJSONArray("staff");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject s = accounts.getJSONObject(i);
			staff.put(s.getString("staffphone"), s);
		}
		addAll(seed.getJSONArray("takeorders"), takeOrders);
		addAll(seed.getJSONArray("sendorders"), sendOrders);
		version = seed.getJSONObject("version");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/staff/", this::handle);
	}

	private static void addAll(JSONArray from, List<JSONObject> to) throws JSONException {
		for (int i = 0; i < from.length(); i++) {
			to.add(from.getJSONObject(i));
		}
	}

	public static StaffServer start(String seedJson, int port) throws IOException, JSONException {
		StaffServer s = new StaffServer(seedJson, port);
		s.server.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/staff/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		String path = args.length > 0 ? args[0] : "stubs/staffserver/seed.json";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		String seed = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		System.out.println(start(seed, port).url());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String reply;
		try {
			String key = ex.getRequestURI().getPath().substring("/staff/".length());
			Map<String, String> p = parseForm(new String(ex.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8));
			reply = dispatch(key, p).toString();
		} catch (Refusal r) {
			reply = refusal(r.errcode, r.getMessage());
		} catch (Exception e) {
			reply = refusal(1, "服务器错误");
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return p;
	}

	private static String refusal(int errcode, String info) {
		return "{\"errcode\":" + errcode + ",\"info\":" + JSONObject.quote(info) + ",\"data\":\"\"}";
	}

	private static JSONObject wrap(int errcode, String info, Object data) throws JSONException {
		return new JSONObject().put("errcode", errcode).put("info", info).put("data", data);
	}

	private static String need(Map<String, String> p, String name) throws Refusal {
		String v = p.get(name);
		if (v == null || v.isEmpty()) {
			throw new Refusal(1, "参数错误");
		}
		return v;
	}

	private Object dispatch(String key, Map<String, String> p) throws Exception {
		if (!KEYS.contains(key)) {
			throw new Refusal(1, "未知接口");
		}
		if (key.equals("updateversion")) {
			return updateVersion(p);
		}
		if (OPEN_KEYS.contains(key)) {
			return wrap(0, "", account(key, p));
		}
		String phone = sessions.get(p.get("cookie"));
		if (phone == null) {
			throw new Refusal(2, "请重新登录");
		}
		return wrap(0, "", ordersCall(key, phone, p));
	}

	private JSONObject updateVersion(Map<String, String> p) throws Exception {
		int sent;
		try {
			sent = Integer.parseInt(need(p, "version").trim());
		} catch (NumberFormatException e) {
			throw new Refusal(1, "参数错误");
		}
		if (version.getInt("currentVersion") <= sent) {
			return new JSONObject().put("errcode", 0);
		}
		return new JSONObject().put("errcode", 1).put("currentVersion", version.getInt("currentVersion"))
				.put("description", version.optString("description"))
				.put("downLoadUrl", version.optString("downLoadUrl"))
				.put("isForceUpdate", version.optInt("isForceUpdate"));
	}

	/** login, register and resetpassword: all check the secret key the app derives. */
	private JSONObject account(String key, Map<String, String> p) throws Exception {
		String phone = need(p, "staffphone");
		String password = need(p, "password");
		if (phone.length() < 5 || !md5(phone.substring(0, 5) + password + phone.substring(5))
				.equals(p.get("secretkey"))) {
			throw new Refusal(1, "校验失败，请重试");
		}
		JSONObject account = staff.get(phone);
		if (key.equals("login")) {
			if (account == null || !password.equals(account.optString("password"))) {
				throw new Refusal(1, "账号或密码错误");
			}
			String cookie = UUID.randomUUID().toString().replace("-", "");
			sessions.put(cookie, phone);
			return new JSONObject().put("cookie", cookie);
		}
		if (key.equals("register")) {
			if (account != null) {
				throw new Refusal(1, "该手机号已注册");
			}
			staff.put(phone, new JSONObject().put("staffphone", phone).put("password", password)
					.put("staffname", phone).put("servearea", "").put("franchiseename", ""));
			return new JSONObject();
		}
		if (account == null) {
			throw new Refusal(1, "该手机号未注册");
		}
		account.put("password", password);
		return new JSONObject();
	}

	private Object ordersCall(String key, String phone, Map<String, String> p) throws Exception {
		switch (key) {
		case "info":
			JSONObject me = staff.get(phone);
			JSONObject info = new JSONObject();
			for (String f : new String[] { "staffname", "staffphone", "servearea", "franchiseename" }) {
				info.put(f, me.optString(f));
			}
			return info.put("takeordercount", countFor(takeOrders, phone))
					.put("sendordercount", countFor(sendOrders, phone));
		case "takeorderlist":
			return new JSONObject().put(key, inState(takeOrders, state(p.get("state"))));
		case "sendorderlist":
			return new JSONObject().put(key, inState(sendOrders, state(p.get("state"))));
		case "takeorderinfo":
			return find(takeOrders, "takeorderid", p.get("takeorderid"));
		case "sendorderinfo":
			return find(sendOrders, "sendorderid", p.get("sendorderid"));
		case "acceptorder":
			JSONObject taken = find(takeOrders, "takeorderid", p.get("takeorderid"));
			requireState(taken, 0);
			return taken.put("state", 4).put("staffphone", phone);
		case "confirmorder":
			String num = need(p, "expressnum");
			if (typed(p).equals("0")) {
				JSONObject t = find(takeOrders, "takeorderid", p.get("orderid"));
				requireState(t, 4);
				return t.put("state", 1).put("expressnum", num);
			}
			JSONObject s = find(sendOrders, "sendorderid", p.get("orderid"));
			requireState(s, 0);
			return s.put("state", 1).put("expressnum", num)
					.put("sendtime", System.currentTimeMillis()).put("staffphone", phone);
		case "refuseorder":
			String reason = need(p, "reason");
			if (typed(p).equals("0")) {
				JSONObject t = find(takeOrders, "takeorderid", p.get("orderid"));
				if (t.optInt("state", -1) != 4) {
					requireState(t, 0);
				}
				return t.put("state", 3).put("reason", reason);
			}
			JSONObject gone = find(sendOrders, "sendorderid", p.get("orderid"));
			requireState(gone, 0);
			sendOrders.remove(gone);
			return new JSONObject();
		default: // searchorder
			String keyword = need(p, "keyword");
			int type = state(p.get("type"));
			if (type < 0 || type > 6) {
				throw new Refusal(1, "参数错误");
			}
			JSONArray found = new JSONArray();
			JSONArray pool = type < 5 ? inState(takeOrders, type) : inState(sendOrders, type - 5);
			for (int i = 0; i < pool.length(); i++) {
				JSONObject o = pool.getJSONObject(i);
				for (String f : new String[] { "name", "cellphone", "roomnum", "expressnum" }) {
					if (o.optString(f).contains(keyword)) {
						found.put(o);
						break;
					}
				}
			}
			return found;
		}
	}

	/** The "type" of confirmorder / refuseorder: "0" take, "1" send, anything else refused. */
	private static String typed(Map<String, String> p) throws Refusal {
		String type = p.get("type");
		if (!"0".equals(type) && !"1".equals(type)) {
			throw new Refusal(1, "订单类型错误");
		}
		return type;
	}

	private static int state(String s) throws Refusal {
		try {
			return Integer.parseInt(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			throw new Refusal(1, "参数错误");
		}
	}

	private static JSONArray inState(List<JSONObject> orders, int state) {
		JSONArray a = new JSONArray();
		for (JSONObject o : orders) {
			if (o.optInt("state", -1) == state) {
				a.put(o);
			}
		}
		return a;
	}

	private static int countFor(List<JSONObject> orders, String phone) {
		int n = 0;
		for (JSONObject o : orders) {
			n += phone.equals(o.optString("staffphone")) ? 1 : 0;
		}
		return n;
	}

	private static JSONObject find(List<JSONObject> orders, String idField, String id) throws Refusal {
		for (JSONObject o : orders) {
			if (id != null && id.equals(o.optString(idField))) {
				return o;
			}
		}
		throw new Refusal(1, "订单不存在");
	}

	private static void requireState(JSONObject order, int state) throws Refusal {
		if (order.optInt("state", -1) != state) {
			throw new Refusal(1, "订单状态不允许此操作");
		}
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}
}
