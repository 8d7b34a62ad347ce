// Stands in for the app's server: the account endpoints (Api/Muser/...): verification codes,
// registration in two steps, login, password reset and avatar upload.
package backend;

import com.google.gson.JsonObject;

import static backend.Backend.map;
import static backend.Store.str;

final class AccountApi {

	static void register() {
		Backend.route("api/muser/getMverify", AccountApi::getMverify);
		Backend.route("api/muser/registerStep1", AccountApi::registerStep1);
		Backend.route("api/muser/registerStep2", AccountApi::registerStep2);
		Backend.route("api/muser/login", AccountApi::login);
		Backend.route("api/muser/findPassword", AccountApi::findPassword);
		Backend.route("api/muser/uploadAvatar", AccountApi::uploadAvatar);
	}

	/** mobile, from (reg: must be new; rep: must exist) -> vid, and the inviter code an invitation left for this mobile. */
	static Object getMverify(Request r) {
		Store s = Backend.store();
		String mobile = mobile(r), from = r.p("from");
		if ("reg".equals(from) && s.userByMobile(mobile) != null) throw new ApiError(0, "该手机号已注册");
		if ("rep".equals(from) && s.userByMobile(mobile) == null) throw new ApiError(0, "该手机号未注册");
		Store.Code c = s.newCode(mobile, from);
		return Backend.Reply.ok("验证码已发送", map("vid", c.vid, "inviter_code", str(s.find("invites", "mobile", mobile), "code")));
	}

	/** mobile, password, repassword, verifycode, vid[, inviter_code] -> uid of the new user. */
	static Object registerStep1(Request r) {
		Store s = Backend.store();
		String mobile = mobile(r), password = password(r);
		if (s.userByMobile(mobile) != null) throw new ApiError(0, "该手机号已注册");
		String invite = r.p("inviter_code").trim();
		JsonObject inviter = invite.isEmpty() ? null : s.find("users", "code", invite);
		if (!invite.isEmpty() && inviter == null) throw new ApiError(0, "邀请码不存在");
		s.useCode(r.p("vid"), mobile, r.p("verifycode"), "reg");
		return Backend.Reply.ok("注册成功", map("uid", str(s.addUser(mobile, password, inviter), "uid")));
	}

	/** uid, username, sex (1 male, 2 female): names a user still registering (which completes the registration), or the logged-in one. */
	static Object registerStep2(Request r) {
		JsonObject u = registeringOrLoggedIn(r);
		String name = r.need("username", "请填写昵称");
		if (name.length() < 2) throw new ApiError(0, "请填写合法的昵称");
		String sex = r.p("sex");
		if (!sex.equals("1") && !sex.equals("2")) throw new ApiError(0, "请选择性别");
		u.addProperty("username", name);
		u.addProperty("sex", sex);
		if ("1".equals(str(u, "reg_step"))) MineApi.registered(u);
		u.addProperty("reg_step", "2");
		return Backend.Reply.ok("保存成功", Backend.store().profile(u));
	}

	/** username (mobile or nickname), password -> the user's profile with sid and token. */
	static Object login(Request r) {
		Store s = Backend.store();
		String name = r.need("username", "请输入用户名"), password = r.need("password", "请输入密码");
		JsonObject u = s.userByMobile(name);
		if (u == null) u = s.find("users", "username", name);
		if (u == null) throw new ApiError(0, "用户不存在");
		if (!s.checkPassword(u, password)) throw new ApiError(0, "密码错误");
		return Backend.Reply.ok("登录成功", s.login(u));
	}

	/** mobile, password, repassword, verifycode, vid: sets a new password. */
	static Object findPassword(Request r) {
		Store s = Backend.store();
		String mobile = mobile(r), password = password(r);
		JsonObject u = s.userByMobile(mobile);
		if (u == null) throw new ApiError(0, "该手机号未注册");
		s.useCode(r.p("vid"), mobile, r.p("verifycode"), "rep");
		s.setPassword(u, password);
		return Backend.Reply.ok("密码修改成功", null);
	}

	/** uid, file (multipart picture) -> profile with the stored picture's URL as avatar and avatar128. */
	static Object uploadAvatar(Request r) {
		JsonObject u = registeringOrLoggedIn(r);
		String url = Backend.store().saveUpload("avatar", r.file("file"));
		u.addProperty("avatar", url);
		u.addProperty("avatar128", url);
		return Backend.Reply.ok("头像上传成功", Backend.store().profile(u));
	}

	/** The uid's user while between registration steps (no session yet); otherwise the session's user. */
	private static JsonObject registeringOrLoggedIn(Request r) {
		JsonObject u = Backend.store().user(r.p("uid"));
		return u != null && "1".equals(str(u, "reg_step")) ? u : Backend.store().requireUser(r);
	}

	private static String mobile(Request r) {
		String mobile = r.need("mobile", "请输入手机号码");
		if (!mobile.matches("1\\d{10}")) throw new ApiError(0, "请输入合法的手机号码");
		return mobile;
	}

	/** password and repassword: at least 6 characters, both the same. */
	static String password(Request r) {
		String password = r.p("password");
		if (password.trim().length() < 6) throw new ApiError(0, "密码长度不能少于6位");
		if (!password.equals(r.p("repassword"))) throw new ApiError(0, "两次输入的密码不一致");
		return password;
	}
}
