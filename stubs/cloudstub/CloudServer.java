// Stand-in for the vendor cloud that com.garbeno.http.HttpAgent2 talks to: a small in-memory HTTP server on 127.0.0.1.
package cloudstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Serves the REST endpoints of HttpAgent2: accounts with verify codes, login tokens, user profile,
 * device subscriptions and properties, firmware, messages, shares, data tables, push tokens.
 * Everything lives in memory for the life of the object.
 *
 * Start it and point the app at it before HttpAgent2 is first used:
 *   CloudServer cloud = new CloudServer();
 *   System.setProperty("cloud.url", cloud.start());   // e.g. "http://127.0.0.1:41234"
 *
 * Errors answer {"error":{"code":C,"msg":...}} with HTTP status C / 10000:
 * 4001001 parameter missing or malformed, 4001003 verify code expired, 4001004 verify code wrong,
 * 4001005 phone already registered, 4001006 email already registered, 4001007 wrong password,
 * 4001010 refresh token invalid, 4001012 invite no longer pending,
 * 4031001 Access-Token missing, 4031002 Access-Token expired, 4031003 Access-Token invalid,
 * 4031004 not a party of the invite,
 * 4041000 no such API, 4041001 account not found, 4041002 device not found, 4041003 invite not
 * found, 4041004 data row not found.
 */
public class CloudServer {

	/** Lifetime of an access token and of a verify code. */
	private static final long TOKEN_TTL = 7200 * 1000L;
	private static final long CODE_TTL = 10 * 60 * 1000L;

	private static class Fail extends Exception {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static class User {
		int id;
		String email, phone, nickname, password, authorize;
		JSONObject property = new JSONObject();
		String notDisturb;
		Map<String, String> pushTokens = new LinkedHashMap<String, String>();

		String account() {
			return email != null ? email : phone;
		}

		JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("nickname", nickname);
			json.putOpt("email", email);
			json.putOpt("phone", phone);
			return json;
		}
	}

	private static class Device {
		int id, firmware = 1;
		String productId, mac, name, subdevices;
		JSONObject property = new JSONObject();
		/** user id to role: 0 owner, 1 shared to. */
		Map<Integer, Integer> subscribers = new LinkedHashMap<Integer, Integer>();

		JSONObject toJson(int userId) throws JSONException {
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("mac", mac);
			json.put("product_id", productId);
			json.put("name", name);
			json.put("firmware_version", firmware);
			json.putOpt("role", subscribers.get(userId));
			return json;
		}
	}

	private static class Code {
		String code;
		long time;
	}

	private HttpServer server;
	private final Random random = new Random();
	private int nextUserId = 10001, nextDeviceId = 100001, nextMessageId = 1;
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, Code> codes = new LinkedHashMap<String, Code>();
	/** access token to {user id, expiry time}; refresh token to user id. */
	private final Map<String, long[]> tokens = new LinkedHashMap<String, long[]>();
	private final Map<String, Integer> refreshTokens = new LinkedHashMap<String, Integer>();
	private final Map<Integer, Device> devices = new LinkedHashMap<Integer, Device>();
	/** product id to {newest version, description}. */
	private final Map<String, Object[]> firmware = new LinkedHashMap<String, Object[]>();
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> invites = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Map<String, JSONObject>> tables = new LinkedHashMap<String, Map<String, JSONObject>>();
	private final List<String> feedbacks = new ArrayList<String>();

	/** Starts on a free port of 127.0.0.1 and returns the base URL, e.g. "http://127.0.0.1:41234". */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// ---------------------------------------------------------------- accessors for runs and tests

	/** The verify code last sent to an e-mail address or phone number (as the user reads it), or null. */
	public synchronized String lastVerifyCode(String account) {
		Code c = codes.get(account);
		return c == null ? null : c.code;
	}

	/** An account made as by registration; returns its user id. */
	public synchronized int addUser(String account, String password) {
		return newUser(account, account, password).id;
	}

	/** A device known to the cloud and subscribed by the account as its owner; returns the device id. */
	public synchronized int addDevice(String account, String productId, String mac, String name) {
		Device d = device(productId, mac);
		d.name = name;
		d.subscribers.put(findUserOrNull(account).id, 0);
		return d.id;
	}

	/** A message reported by a device (content: the device's JSON text), seen by its subscribers. */
	public synchronized void pushMessage(int deviceId, String content, boolean isPush) {
		try {
			JSONObject m = new JSONObject();
			m.put("id", Integer.toString(nextMessageId++));
			m.put("from", deviceId);
			m.put("content", content);
			m.put("is_push", isPush);
			m.put("is_read", false);
			m.put("create_date", isoDate(new Date()));
			messages.add(m);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes a newer firmware of a product available. */
	public synchronized void publishFirmware(String productId, int version, String description) {
		firmware.put(productId, new Object[] { version, description });
	}

	/** The not-disturb setting the account's app sent last (its JSON text), or null. */
	public synchronized String notDisturb(String account) {
		return findUserOrNull(account).notDisturb;
	}

	/** Every access token given so far is expired from now on. */
	public synchronized void expireTokens() {
		for (long[] t : tokens.values()) {
			t[1] = 0;
		}
	}

	/** The sub-device list last uploaded for a device (its text), or null. */
	public synchronized String subdevices(int deviceId) {
		Device d = devices.get(deviceId);
		return d == null ? null : d.subdevices;
	}

	/** The rows of a data table, oldest first (copies). */
	public synchronized List<JSONObject> rows(String table) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (tables.containsKey(table)) {
			for (JSONObject row : tables.get(table).values()) {
				rows.add(new JSONObject(row.toString()));
			}
		}
		return rows;
	}

	// ---------------------------------------------------------------- the HTTP side

	private synchronized void serve(HttpExchange ex) throws IOException {
		int status = 200;
		String answer;
		try {
			answer = route(ex.getRequestMethod(), ex.getRequestURI().getPath().substring(1),
					new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim(),
					ex.getRequestHeaders().getFirst("Access-Token"));
		} catch (Fail f) {
			status = f.code / 10000;
			answer = "{\"error\":{\"code\":" + f.code + ",\"msg\":" + JSONObject.quote(f.getMessage()) + "}}";
		} catch (JSONException | NumberFormatException e) {
			status = 400;
			answer = "{\"error\":{\"code\":4001001,\"msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String route(String method, String path, String text, String token) throws Fail, JSONException {
		JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
		String[] p = path.split("/");
		// without a token
		if (path.equals("v2/user_register/verifycode")) {
			String account = account(body);
			if (findUserOrNull(account) != null) {
				throw used(account);
			}
			sendCode(account);
			return "{}";
		}
		if (path.equals("v2/user_register")) {
			return register(body).toJson().toString();
		}
		if (path.equals("v2/user_auth")) {
			User u = findUser(account(body));
			if (!u.password.equals(body.optString("password"))) {
				throw new Fail(4001007, "wrong password");
			}
			return login(u).toString();
		}
		if (path.equals("v2/user/password/forgot")) {
			String account = account(body);
			findUser(account);
			sendCode(account);
			return "{}";
		}
		if (path.equals("v2/user/password/foundback")) {
			String account = account(body);
			User u = findUser(account);
			checkCode(account, body.optString("verifycode"));
			u.password = required(body, "new_password");
			return "{}";
		}
		if (path.equals("v2/user/token/refresh")) {
			Integer id = refreshTokens.remove(body.optString("refresh_token"));
			if (id == null) {
				throw new Fail(4001010, "refresh token invalid");
			}
			return login(users.get(id)).toString();
		}
		// with a token
		User me = authorize(token);
		if (path.equals("v2/user/password/reset")) {
			checkPassword(me, body.optString("old_password"));
			me.password = required(body, "new_password");
			return "{}";
		}
		if (p.length >= 3 && p[1].equals("user")) {
			return user(me, method, String.join("/", Arrays.copyOfRange(p, 3, p.length)), text, body);
		}
		if (p.length >= 5 && p[1].equals("product") && p[3].equals("device")) {
			Device d = findDevice(p[4]);
			if (p.length == 5) {
				d.name = required(body, "name");
				return d.toJson(me.id).toString();
			}
			if (p[5].equals("property")) {
				merge(d.property, body);
				return d.property.toString();
			}
			if (p[5].equals("subdevices")) {
				d.subdevices = text;
				return "{}";
			}
		}
		if (path.startsWith("v2/upgrade/device")) {
			Device d = findDevice(body.optString("device_id"));
			if (!d.productId.equals(body.optString("product_id"))) {
				throw new Fail(4001001, "product_id does not match the device");
			}
			Object[] fw = firmware.get(d.productId);
			int newest = fw == null ? d.firmware : Math.max(d.firmware, (Integer) fw[0]);
			if (path.endsWith("newest_version")) {
				JSONObject json = new JSONObject();
				json.put("current", d.firmware);
				json.put("newest", newest);
				json.put("description", fw == null ? "" : fw[1]);
				return json.toString();
			}
			// an upgrade request only: the device updates when the app tells it to, so "current" stays
			return "{}";
		}
		if (path.startsWith("v2/share/device")) {
			return share(me, p.length > 3 ? p[3] : "", p.length > 4 ? p[4] : null, body);
		}
		if (p.length > 2 && (p[1].equals("data") || p[1].equals("datas"))) {
			Map<String, JSONObject> table = tables.get(p[2]);
			if (table == null) {
				table = new LinkedHashMap<String, JSONObject>();
				tables.put(p[2], table);
			}
			return data(method, p[1].equals("datas"), table, p.length > 3 ? p[3] : null, body);
		}
		if (p[0].equals("module")) {
			feedbacks.add(text);
			return "{}";
		}
		throw new Fail(4041000, "no such API: " + method + " /" + path);
	}

	/** /v2/user/{id}[/rest]: the path id is the caller's own, taken from the token. */
	private String user(User me, String method, String rest, String text, JSONObject body) throws Fail, JSONException {
		if (rest.equals("")) {
			if (method.equals("PUT")) {
				me.nickname = required(body, "nickname");
			}
			return me.toJson().toString();
		}
		if (rest.equals("property")) {
			merge(me.property, body);
			return me.property.toString();
		}
		if (rest.equals("email_verifycode") || rest.equals("phone/sms_verifycode")) {
			String account = account(body);
			if (findUserOrNull(account) != null) {
				throw used(account);
			}
			sendCode(account);
			return "{}";
		}
		if (rest.equals("email") || rest.equals("phone")) {
			String account = account(body);
			checkPassword(me, body.optString("password"));
			if (findUserOrNull(account) != null) {
				throw used(account);
			}
			checkCode(account, body.optString("verifycode"));
			if (rest.equals("email")) {
				me.email = account;
			} else {
				me.phone = account;
			}
			return me.toJson().toString();
		}
		if (rest.equals("gcm_register")) {
			me.pushTokens.put("gcm:" + body.optString("app_id"), required(body, "device_token"));
			return "{}";
		}
		if (rest.equals("gcm_unregister") || rest.equals("apn_unregister")) {
			me.pushTokens.remove(rest.substring(0, 3) + ":" + body.optString("app_id"));
			return "{}";
		}
		if (rest.equals("message/not_disturb")) {
			me.notDisturb = text;
			return "{}";
		}
		if (rest.equals("register_device")) {
			Device d = device(required(body, "product_id"), required(body, "mac"));
			d.name = body.optString("name");
			if (!d.subscribers.containsKey(me.id)) {
				d.subscribers.put(me.id, d.subscribers.isEmpty() ? 0 : 1);
			}
			return d.toJson(me.id).toString();
		}
		if (rest.equals("subscribe")) {
			Device d = findDevice(body.optString("device_id"));
			if (!d.subscribers.containsKey(me.id)) {
				d.subscribers.put(me.id, 1);
			}
			return d.toJson(me.id).toString();
		}
		if (rest.equals("unsubscribe")) {
			Device d = findDevice(body.optString("device_id"));
			if (d.subscribers.remove(me.id) == null) {
				throw new Fail(4041002, "device not subscribed");
			}
			return "{}";
		}
		if (rest.equals("subscribe/devices")) {
			JSONArray list = new JSONArray();
			for (Device d : devices.values()) {
				if (d.subscribers.containsKey(me.id)) {
					list.put(d.toJson(me.id));
				}
			}
			return new JSONObject().put("list", list).toString();
		}
		if (rest.equals("messages")) {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject m : messages) {
				Device d = devices.get(m.getInt("from"));
				if (d != null && d.subscribers.containsKey(me.id) && matches(m, body.optJSONObject("query"))) {
					mine.add(m);
				}
			}
			return page(mine, body).toString();
		}
		throw new Fail(4041000, "no such API: " + method + " user/" + rest);
	}

	/** /v2/share/device[/action[/invite_code]]. */
	private String share(User me, String action, String code, JSONObject body) throws Fail, JSONException {
		long now = System.currentTimeMillis();
		if (action.equals("")) {
			Device d = findDevice(body.optString("device_id"));
			User to = findUser(required(body, "user"));
			JSONObject invite = new JSONObject();
			invite.put("invite_code", hex(16));
			invite.put("device_id", d.id);
			invite.put("from_id", me.id);
			invite.put("from_user", me.account());
			invite.put("to_id", to.id);
			invite.put("to_user", to.account());
			invite.put("mode", body.optString("mode"));
			invite.put("state", "pending");
			invite.put("expire_date", now + body.optInt("expire", 7200) * 1000L);
			invites.put(invite.getString("invite_code"), invite);
			return invite.toString();
		}
		for (JSONObject i : invites.values()) {
			if (i.getString("state").equals("pending") && i.getLong("expire_date") < now) {
				i.put("state", "overtime");
			}
		}
		if (action.equals("list")) {
			JSONArray list = new JSONArray();
			for (JSONObject i : invites.values()) {
				if (i.getInt("from_id") == me.id || i.getInt("to_id") == me.id) {
					list.put(i);
				}
			}
			return list.toString();
		}
		JSONObject invite = invites.get(code != null ? code : body.optString("invite_code"));
		if (invite == null) {
			throw new Fail(4041003, "invite not found");
		}
		boolean from = invite.getInt("from_id") == me.id, to = invite.getInt("to_id") == me.id;
		if (action.equals("cancel") ? !from : action.equals("delete") ? !from && !to : !to) {
			throw new Fail(4031004, "not a party of the invite");
		}
		if (action.equals("delete")) {
			invites.remove(invite.getString("invite_code"));
			return "{}";
		}
		if (!invite.getString("state").equals("pending")) {
			throw new Fail(4001012, "invite is " + invite.getString("state"));
		}
		if (action.equals("accept")) {
			devices.get(invite.getInt("device_id")).subscribers.put(me.id, 1);
		}
		invite.put("state", action);
		return "{}";
	}

	/** POST data/{table} adds, PUT data/{table}/{id} changes, DELETE removes, POST datas/{table} queries. */
	private String data(String method, boolean query, Map<String, JSONObject> table, String id, JSONObject body) throws Fail, JSONException {
		if (query) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray filter = body.optJSONArray("filter");
			for (JSONObject row : table.values()) {
				if (!matches(row, body.optJSONObject("query"))) {
					continue;
				}
				if (filter != null) {
					JSONObject shown = new JSONObject().put("objectId", row.get("objectId"));
					for (int i = 0; i < filter.length(); i++) {
						shown.putOpt(filter.getString(i), row.opt(filter.getString(i)));
					}
					row = shown;
				}
				rows.add(row);
			}
			return page(rows, body).toString();
		}
		if (id == null) {
			body.put("objectId", hex(24));
			table.put(body.getString("objectId"), body);
			return body.toString();
		}
		JSONObject row = table.get(id);
		if (row == null) {
			throw new Fail(4041004, "data row not found");
		}
		if (method.equals("DELETE")) {
			table.remove(id);
			return "{}";
		}
		merge(row, body);
		return row.toString();
	}

	// ---------------------------------------------------------------- helpers

	private User authorize(String token) throws Fail {
		if (token == null || token.equals("")) {
			throw new Fail(4031001, "Access-Token missing");
		}
		long[] t = tokens.get(token);
		if (t == null) {
			throw new Fail(4031003, "Access-Token invalid");
		}
		if (t[1] < System.currentTimeMillis()) {
			throw new Fail(4031002, "Access-Token expired");
		}
		return users.get((int) t[0]);
	}

	private JSONObject login(User u) throws JSONException {
		String access = hex(32), refresh = hex(32);
		tokens.put(access, new long[] { u.id, System.currentTimeMillis() + TOKEN_TTL });
		refreshTokens.put(refresh, u.id);
		JSONObject json = new JSONObject();
		json.put("user_id", u.id);
		json.put("access_token", access);
		json.put("refresh_token", refresh);
		json.put("expire_in", TOKEN_TTL / 1000);
		json.put("authorize", u.authorize);
		return json;
	}

	/** Phone accounts need the SMS code sent before; e-mail accounts are taken as they come. */
	private User register(JSONObject body) throws Fail, JSONException {
		String account = account(body);
		if (findUserOrNull(account) != null) {
			throw used(account);
		}
		if (!account.contains("@")) {
			checkCode(account, body.optString("verifycode"));
		}
		return newUser(account, body.optString("nickname", account), required(body, "password"));
	}

	private User newUser(String account, String nickname, String password) {
		User u = new User();
		u.id = nextUserId++;
		if (account.contains("@")) {
			u.email = account;
		} else {
			u.phone = account;
		}
		u.nickname = nickname;
		u.password = password;
		u.authorize = hex(16);
		users.put(u.id, u);
		return u;
	}

	private User findUserOrNull(String account) {
		for (User u : users.values()) {
			if (account.equals(u.email) || account.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	private User findUser(String account) throws Fail {
		User u = findUserOrNull(account);
		if (u == null) {
			throw new Fail(4041001, "account not found");
		}
		return u;
	}

	private static String account(JSONObject body) throws Fail {
		String account = body.has("email") ? body.optString("email") : body.optString("phone");
		if (account.equals("")) {
			throw new Fail(4001001, "email or phone missing");
		}
		return account;
	}

	private static Fail used(String account) {
		return account.contains("@") ? new Fail(4001006, "email already registered") : new Fail(4001005, "phone already registered");
	}

	private static String required(JSONObject body, String key) throws Fail {
		String value = body.optString(key);
		if (value.equals("")) {
			throw new Fail(4001001, key + " missing");
		}
		return value;
	}

	private static void checkPassword(User u, String password) throws Fail {
		if (!u.password.equals(password)) {
			throw new Fail(4001007, "wrong password");
		}
	}

	private void sendCode(String account) {
		Code c = new Code();
		c.code = String.format("%06d", random.nextInt(1000000));
		c.time = System.currentTimeMillis();
		codes.put(account, c);
	}

	/** A code serves once. */
	private void checkCode(String account, String code) throws Fail {
		Code c = codes.get(account);
		if (c == null || !c.code.equals(code)) {
			throw new Fail(4001004, "verify code wrong");
		}
		codes.remove(account);
		if (System.currentTimeMillis() - c.time > CODE_TTL) {
			throw new Fail(4001003, "verify code expired");
		}
	}

	/** The device of a product with a mac, made when new. */
	private Device device(String productId, String mac) {
		for (Device d : devices.values()) {
			if (d.productId.equals(productId) && d.mac.equals(mac)) {
				return d;
			}
		}
		Device d = new Device();
		d.id = nextDeviceId++;
		d.productId = productId;
		d.mac = mac;
		devices.put(d.id, d);
		return d;
	}

	private Device findDevice(String id) throws Fail {
		Device d = devices.get(Integer.valueOf(id));
		if (d == null) {
			throw new Fail(4041002, "device not found");
		}
		return d;
	}

	private static void merge(JSONObject into, JSONObject from) throws JSONException {
		for (Iterator<String> keys = from.keys(); keys.hasNext();) {
			String key = keys.next();
			into.put(key, from.get(key));
		}
	}

	/**
	 * The found rows ordered by body.order ({field: "asc"|"desc"}, default: as stored), from
	 * body.offset, at most body.limit: {"count": all found, "list": [...]}.
	 */
	private static JSONObject page(List<JSONObject> found, JSONObject body) throws JSONException {
		JSONObject order = body.optJSONObject("order");
		if (order != null && order.keys().hasNext()) {
			final String field = order.keys().next();
			final boolean desc = order.getString(field).equals("desc");
			Collections.sort(found, (a, b) -> (desc ? -1 : 1) * a.optString(field).compareTo(b.optString(field)));
		}
		int offset = Integer.parseInt(body.optString("offset", "0"));
		int limit = Integer.parseInt(body.optString("limit", "" + found.size()));
		JSONArray list = new JSONArray();
		for (int i = offset; i < found.size() && i < offset + limit; i++) {
			list.put(found.get(i));
		}
		return new JSONObject().put("count", found.size()).put("list", list);
	}

	/** query: {field: value | {"$in": [...]} | {"$gte": value}}, compared as text. */
	private static boolean matches(JSONObject row, JSONObject query) throws JSONException {
		if (query == null) {
			return true;
		}
		for (Iterator<String> keys = query.keys(); keys.hasNext();) {
			String field = keys.next();
			String value = String.valueOf(row.opt(field));
			Object cond = query.get(field);
			if (cond instanceof JSONObject) {
				JSONArray in = ((JSONObject) cond).optJSONArray("$in");
				if (in != null) {
					boolean found = false;
					for (int i = 0; i < in.length(); i++) {
						found |= value.equals(String.valueOf(in.get(i)));
					}
					if (!found) {
						return false;
					}
				}
				Object gte = ((JSONObject) cond).opt("$gte");
				if (gte != null && value.compareTo(String.valueOf(gte)) < 0) {
					return false;
				}
			} else if (!value.equals(String.valueOf(cond))) {
				return false;
			}
		}
		return true;
	}

	private String hex(int length) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < length) {
			sb.append(Integer.toHexString(random.nextInt(16)));
		}
		return sb.toString();
	}

	private static String isoDate(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}
}
