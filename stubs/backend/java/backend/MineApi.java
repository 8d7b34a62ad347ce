// Stands in for the app's server: the logged-in user's own things: profile fields, password,
// liked articles, joined activities, red money (balance, log, rules pages,
// what registering and inviting earn).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static backend.Backend.map;
import static backend.Store.str;

final class MineApi {

	static void register() {
		Backend.route("api/muser/getUserField", MineApi::getUserField);
		Backend.route("api/muser/saveUserFields", MineApi::saveUserFields);
		Backend.route("api/muser/changePassword", MineApi::changePassword);
		Backend.route("api/cdfer/myLikedArticles", MineApi::likedArticles);
		Backend.route("api/activity/myActivity", MineApi::myActivity);
		Backend.route("api/redmoney/myRedmoney", MineApi::myRedmoney);
		Backend.route("api/redmoney/myRedmoneyLog", MineApi::myRedmoneyLog);
		Backend.route("redmoney/redmoney", MineApi::redmoneyPage);
	}

	/** The profile fields (user_fields) with this user's data: id, field_name, field_data. */
	static Object getUserField(Request r) {
		Store s = Backend.store();
		String uid = str(s.requireUser(r), "uid");
		List<Object> out = new ArrayList<>();
		for (JsonObject f : s.table("user_fields"))
			out.add(map("id", str(f, "id"), "field_name", str(f, "field_name"), "field_data", str(fieldData(uid, str(f, "id")), "field_data")));
		return out;
	}

	/** fields (JSON [{field_id, field_data}]), username, sex: only what is sent changes. */
	static Object saveUserFields(Request r) {
		Store s = Backend.store();
		JsonObject u = s.requireUser(r);
		String name = r.p("username").trim(), sex = r.p("sex");
		if (r.params.containsKey("username") && name.length() < 2) throw new ApiError(0, "请填写合法的昵称");
		if (r.params.containsKey("sex") && !sex.equals("1") && !sex.equals("2")) throw new ApiError(0, "请选择性别");
		List<JsonObject> fields = new ArrayList<>();
		if (!r.p("fields").isEmpty()) {
			try {
				for (JsonElement e : new JsonParser().parse(r.p("fields")).getAsJsonArray()) {
					JsonObject f = e.getAsJsonObject();
					if (s.find("user_fields", "id", str(f, "field_id")) == null) throw new ApiError(0, "资料项不存在");
					fields.add(f);
				}
			} catch (IllegalStateException | com.google.gson.JsonParseException e) {
				throw new ApiError(0, "资料格式错误");
			}
		}
		for (JsonObject f : fields) {
			JsonObject d = fieldData(str(u, "uid"), str(f, "field_id"));
			if (d == null) {
				s.table("user_field_data").add(d = new JsonObject());
				d.addProperty("uid", str(u, "uid"));
				d.addProperty("field_id", str(f, "field_id"));
			}
			d.addProperty("field_data", str(f, "field_data").trim());
		}
		if (r.params.containsKey("username")) u.addProperty("username", name);
		if (r.params.containsKey("sex")) u.addProperty("sex", sex);
		return Backend.Reply.ok("保存成功", s.profile(u));
	}

	/** old, password, repassword: the new password replaces the old one. */
	static Object changePassword(Request r) {
		Store s = Backend.store();
		JsonObject u = s.requireUser(r);
		if (!s.checkPassword(u, r.need("old", "请输入旧密码"))) throw new ApiError(0, "旧密码错误");
		s.setPassword(u, AccountApi.password(r));
		return Backend.Reply.ok("密码修改成功", null);
	}

	/** p -> the articles the user liked, last liked first, as list rows. */
	static Object likedArticles(Request r) {
		Store s = Backend.store();
		JsonObject u = s.requireUser(r);
		List<Object> rows = new ArrayList<>();
		for (JsonObject l : s.table("likes")) {
			JsonObject a = s.find("articles", "id", str(l, "article_id"));
			if (a != null && str(l, "uid").equals(str(u, "uid"))) rows.add(0, FeedApi.entry(a, u));
		}
		return FeedApi.page(rows, r.intP("p", 1));
	}

	/** The user's paid registrations (ActDetailVo), or with activity_id the one for that activity. */
	static Object myActivity(Request r) {
		Store s = Backend.store();
		JsonObject u = s.requireUser(r);
		String want = r.p("activity_id");
		List<Object> rows = new ArrayList<>();
		for (JsonObject o : ShopApi.registrations(u)) {
			if (!want.isEmpty() && !want.equals(str(o, "item_id"))) continue;
			JsonObject[] it = ShopApi.item("activity", str(o, "item_id"));
			JsonObject a = it[1];
			long now = System.currentTimeMillis() / 1000;
			rows.add(0, map("activity_id", str(a, "activity_id"), "article_id", str(it[0], "id"), "title", str(a, "title"),
					"thumb", str(a, "thumb"), "address", str(a, "address"), "contact_phone", ShopApi.store(it[0]).get("tel"),
					"cost", str(a, "cost"), "start_time", str(a, "start_time"), "end_time", str(a, "end_time"),
					"status", now < FeedApi.secs(str(a, "start_time")) ? "1" : now <= FeedApi.secs(str(a, "end_time")) ? "2" : "3",
					"verified", str(o, "verified")));
		}
		if (want.isEmpty()) return rows;
		if (rows.isEmpty()) throw new ApiError(0, "您未报名该活动");
		return rows.get(0);
	}

	/** Red: balance, invite code, rules and what sharing the app sends. */
	static Object myRedmoney(Request r) {
		JsonObject u = Backend.store().requireUser(r), rule = rule();
		return map("redmoney", ShopApi.fmt(ShopApi.money(str(u, "redmoney"))), "code", str(u, "code"),
				"rule_title", str(rule, "rule_title"), "rule_detail", str(rule, "rule_detail"),
				"share", map("share_title", str(rule, "share_title"), "share_desc", str(rule, "share_desc"),
						"share_url", "https://m.angler.example/redmoney/redmoney/moneyway?code=" + str(u, "code")));
	}

	/** p -> the red money log, newest first (RedDetailVo: type 1 in, 2 out). */
	static Object myRedmoneyLog(Request r) {
		Store s = Backend.store();
		String uid = str(s.requireUser(r), "uid");
		List<Object> rows = new ArrayList<>();
		for (JsonObject l : s.table("redmoney_log"))
			if (str(l, "uid").equals(uid))
				rows.add(0, map("action", str(l, "action"), "invite_phone", str(l, "invite_phone"), "money", str(l, "money"),
						"type", str(l, "type"), "create_time", ShopApi.date(ShopApi.num(l, "create_time"))));
		return FeedApi.page(rows, r.intP("p", 1));
	}

	/** redmoney/redmoney/ruledesc (the rules) and .../moneyway[?code=<invite code>] (how to earn): web pages. */
	static Object redmoneyPage(Request r) {
		String page = r.rest.isEmpty() ? "" : r.rest.get(0), code = r.p("code");
		if (!page.equals("ruledesc") && !page.equals("moneyway")) return new Backend.Reply(404, "text/plain", "no page".getBytes(StandardCharsets.UTF_8));
		JsonObject rule = rule();
		String title = page.equals("ruledesc") ? "红包使用说明" : "万元红包攻略";
		return ArticleApi.html(title, "<h3>" + title + "</h3>" + str(rule, page)
				+ (code.isEmpty() ? "" : "<p>邀请码：<b>" + code.replaceAll("[^0-9A-Za-z]", "") + "</b>，注册时填写即可领取红包。</p>"));
	}

	/** Adds a line to the user's red money log. */
	static void log(JsonObject u, String action, String invitePhone, BigDecimal money, String type) {
		JsonObject l = new JsonObject();
		l.addProperty("id", Backend.store().nextId("redmoney_log", "id"));
		l.addProperty("uid", str(u, "uid"));
		l.addProperty("action", action);
		l.addProperty("invite_phone", invitePhone);
		l.addProperty("money", ShopApi.fmt(money));
		l.addProperty("type", type);
		l.addProperty("create_time", System.currentTimeMillis() / 1000);
		Backend.store().table("redmoney_log").add(l);
	}

	/** A registration completes: red money for the new user and for the inviter (with the new user's masked mobile), as redmoney_rule.reward sets. */
	static void registered(JsonObject u) {
		JsonObject reward = rule().getAsJsonObject("reward"), inviter = Backend.store().user(str(u, "inviter"));
		credit(u, "注册红包", "", str(reward, "register"));
		String m = str(u, "mobile");
		if (inviter != null) credit(inviter, "邀请好友注册", m.substring(0, 3) + "****" + m.substring(7), str(reward, "invite"));
	}

	private static void credit(JsonObject u, String action, String invitePhone, String amount) {
		BigDecimal money = ShopApi.money(amount);
		u.addProperty("redmoney", ShopApi.fmt(ShopApi.money(str(u, "redmoney")).add(money)));
		log(u, action, invitePhone, money, "1");
	}

	private static JsonObject fieldData(String uid, String fieldId) {
		for (JsonObject d : Backend.store().table("user_field_data"))
			if (str(d, "uid").equals(uid) && str(d, "field_id").equals(fieldId)) return d;
		return null;
	}

	/** The seed's red money texts (redmoney_rule). */
	private static JsonObject rule() {
		JsonElement e = Backend.store().seed.get("redmoney_rule");
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}
}
