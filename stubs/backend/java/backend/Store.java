// Stands in for the app's server: its in-memory state. Tables of JSON objects loaded from the seed
// (/seed.json: every top-level array is a table), plus sessions, verification codes and uploads.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
	static final long SESSION_MS = 7L * 24 * 3600 * 1000, CODE_MS = 10 * 60 * 1000;
	/** The seed as loaded; its arrays are copied into tables. */
	public final JsonObject seed;
	private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final List<Code> codes = new ArrayList<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	static final class Session {
		final String uid, token;
		long expires;

		Session(String uid, String token, long expires) {
			this.uid = uid;
			this.token = token;
			this.expires = expires;
		}
	}

	/** A verification code as sent by SMS, identified for the app by vid. */
	public static final class Code {
		public final String vid, mobile, from, code;
		final long sent = System.currentTimeMillis();
		boolean used;

		Code(String vid, String mobile, String from, String code) {
			this.vid = vid;
			this.mobile = mobile;
			this.from = from;
			this.code = code;
		}
	}

	Store(InputStream seedJson) {
		seed = new JsonParser().parse(new InputStreamReader(seedJson, StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (!e.getValue().isJsonArray()) continue;
			List<JsonObject> t = table(e.getKey());
			for (JsonElement o : e.getValue().getAsJsonArray()) if (o.isJsonObject()) t.add(o.getAsJsonObject().deepCopy());
		}
		for (JsonObject u : table("users")) u.addProperty("password", hash(str(u, "password")));
	}

	// ---- tables

	/** The named table (created empty when the seed has none). Changes stay for the JVM's life. */
	public synchronized List<JsonObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The first row whose field equals value, or null. */
	public synchronized JsonObject find(String table, String field, String value) {
		for (JsonObject o : table(table)) if (value != null && value.equals(str(o, field))) return o;
		return null;
	}

	/** One more than the largest numeric value of the field in the table. */
	public synchronized String nextId(String table, String field) {
		long max = 0;
		for (JsonObject o : table(table)) {
			try {
				max = Math.max(max, Long.parseLong(str(o, field)));
			} catch (NumberFormatException e) {
				// not numeric
			}
		}
		return String.valueOf(max + 1);
	}

	/** A field as text: "" when absent or null, JSON text for objects and arrays. */
	public static String str(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	// ---- users and sessions

	public synchronized JsonObject user(String uid) {
		return find("users", "uid", uid);
	}

	public synchronized JsonObject userByMobile(String mobile) {
		return find("users", "mobile", mobile);
	}

	/** A new user after registration step 1 (reg_step 1 until step 2 names them). */
	public synchronized JsonObject addUser(String mobile, String password, JsonObject inviter) {
		JsonObject u = new JsonObject();
		String uid = nextId("users", "uid");
		u.addProperty("uid", uid);
		u.addProperty("mobile", mobile);
		u.addProperty("password", hash(password));
		u.addProperty("username", "");
		u.addProperty("sex", "");
		u.addProperty("avatar", "");
		u.addProperty("avatar128", "");
		u.addProperty("code", "FS" + (1000 + Long.parseLong(uid)));
		u.addProperty("inviter", str(inviter, "uid"));
		u.addProperty("redmoney", "0.00");
		u.addProperty("reg_step", "1");
		u.addProperty("reg_time", System.currentTimeMillis() / 1000);
		table("users").add(u);
		return u;
	}

	public synchronized boolean checkPassword(JsonObject user, String password) {
		return hash(password).equals(str(user, "password"));
	}

	public synchronized void setPassword(JsonObject user, String password) {
		user.addProperty("password", hash(password));
	}

	/** What the app keeps of a user (its UserInfo): no password. */
	public synchronized JsonObject profile(JsonObject user) {
		JsonObject p = new JsonObject();
		for (String f : new String[]{"uid", "username", "mobile", "sex", "avatar", "avatar128"}) p.addProperty(f, str(user, f));
		return p;
	}

	/** Opens a session: the profile plus sid and token. */
	public synchronized JsonObject login(JsonObject user) {
		String sid = randomHex(13), token = randomHex(16);
		sessions.put(sid, new Session(str(user, "uid"), token, System.currentTimeMillis() + SESSION_MS));
		JsonObject p = profile(user);
		p.addProperty("sid", sid);
		p.addProperty("token", token);
		return p;
	}

	/** The user of the request's sid and token, or null when they are missing, wrong or expired. */
	public synchronized JsonObject optUser(Request r) {
		Session s = sessions.get(r.p("sid"));
		if (s == null || !s.token.equals(r.p("token")) || s.expires < System.currentTimeMillis()) return null;
		return user(s.uid);
	}

	/** The logged-in user; otherwise the code 10 failure that sends the app to its login screen. */
	public synchronized JsonObject requireUser(Request r) {
		if (r.p("sid").isEmpty() || r.p("token").isEmpty()) throw new ApiError(10, "请先登录");
		JsonObject u = optUser(r);
		if (u == null) throw new ApiError(10, "登录已过期，请重新登录");
		return u;
	}

	/** Test hook: every open session expires now (the next request needing a login answers code 10). */
	public synchronized void expireSessions() {
		for (Session s : sessions.values()) s.expires = 0;
	}

	// ---- verification codes

	/** A new random 6-digit code for the mobile, "sent" by writing the SMS to the log. */
	public synchronized Code newCode(String mobile, String from) {
		Code c = new Code(randomHex(8), mobile, from, String.format("%06d", random.nextInt(1000000)));
		codes.add(c);
		System.out.println("backend: SMS to " + mobile + ": 【渔乐宝】您的验证码是" + c.code + "，10分钟内有效。");
		return c;
	}

	/** Test hook: the last code sent to the mobile, or null. */
	public synchronized String lastCode(String mobile) {
		for (int i = codes.size() - 1; i >= 0; i--) if (codes.get(i).mobile.equals(mobile)) return codes.get(i).code;
		return null;
	}

	/** Checks the code sent under vid to this mobile for this purpose, and spends it; a failure answer otherwise. */
	public synchronized void useCode(String vid, String mobile, String code, String from) {
		for (Code c : codes) {
			if (!c.vid.equals(vid) || !c.mobile.equals(mobile) || !c.from.equals(from)) continue;
			if (c.used || c.sent + CODE_MS < System.currentTimeMillis()) throw new ApiError(0, "验证码已失效，请重新获取");
			if (!c.code.equals(code.trim())) throw new ApiError(0, "验证码错误");
			c.used = true;
			return;
		}
		throw new ApiError(0, "请先获取验证码");
	}

	// ---- uploads

	/** Stores an uploaded picture and answers its URL path (Uploads/folder/name), which the app's getUrl completes. */
	public synchronized String saveUpload(String folder, byte[] data) {
		if (data == null || data.length == 0) throw new ApiError(0, "请选择图片");
		String type = imageType(data);
		if (type == null) throw new ApiError(0, "上传的文件不是图片");
		String name = folder + "/" + (uploads.size() + 1) + "_" + randomHex(4) + "." + type.substring(6).replace("jpeg", "jpg");
		uploads.put(name, data);
		return "Uploads/" + name;
	}

	/** An upload by its path below Uploads/, or null. */
	public synchronized byte[] upload(String path) {
		return uploads.get(path);
	}

	/** image/png, image/jpeg or image/gif by the data's first bytes; null for anything else. */
	static String imageType(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
		if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
		if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
		return null;
	}

	// ----

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	static String hash(String password) {
		try {
			StringBuilder s = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)))
				s.append(String.format("%02x", x));
			return s.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
