/*
 * Drives the account screens end to end under Robolectric against the backend store. Each test
 * starts activities, types and clicks as a user would, then checks toasts, the screens started
 * next, stored preference values and the store's records. Server replies arrive asynchronously, so
 * results that depend on them are awaited with until or await rather than asserted at once. The
 * helpers at the end open the drawer by drawing frames, check that a round avatar survives a
 * layout pass, and answer the avatar picker's started screens.
 */
package com.hx100.fishing;

import static backend.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hx100.fishing.activity.*;
import com.pritaren.commonjar.utils.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;


/** Guide, login, registration, password reset, drawer, leaving, expired session. */
public class AccountTest extends AppTest {

	/**
	 * The guide has four pages, each with a dot. The register and login buttons appear only on the
	 * last page, where the dots disappear. Registering closes the guide and opens registration;
	 * logging in opens a login screen that stays open.
	 */
	@Test
	public void guidePagesThenRegisterOrLogin() {
		GuideActivity guide = start(GuideActivity.class);
		ViewPager pager = guide.findViewById(R.id.index_viewpager);
		ViewGroup dots = guide.findViewById(R.id.index_viewgroup);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		assertFalse(shown(guide, R.id.ll_guide_btn));
		lastPage(guide);
		assertFalse(dots.isShown());
		click(guide, R.id.iv_guide_register);
		// After registering from the guide, the installed version counts as seen, so the guide
		// will not be shown again.
		assertFalse(AppUtils.needShowGuide(guide, "fishing_sp"));
		assertTrue(guide.isFinishing());
		// The register screen is told in extra "0" that it was opened from the guide.
		assertEquals("guide_register", next(guide, RegisterActivity.class).getVo("0"));

		LoginActivity login = next(lastPage(start(GuideActivity.class)), LoginActivity.class, R.id.iv_guide_login);
		assertFalse(login.isFinishing());
		// Opened from the guide, the login screen has a bitmap drawn behind it.
		assertTrue(login.findViewById(R.id.rl_main).getBackground() instanceof BitmapDrawable);
	}

	/**
	 * Empty fields are refused locally with toasts, and a wrong password is refused by the server.
	 * A correct login closes the login screen without starting another one, and stores a session
	 * id under fishing_sid. The drawer behind it then shows the user's name and an avatar loaded
	 * over the network.
	 */
	@Test
	public void loginFromTheDrawer() {
		String mobile = str(newUser("登录钓友"), "mobile");
		MainActivity main = start(MainActivity.class);
		LoginActivity login = drawerItem(main, R.id.ll_login, LoginActivity.class);
		ImageView avatar = main.findViewById(R.id.left).findViewById(R.id.iv_avatar);
		// The placeholder is kept so the test can tell when the real avatar replaces it.
		Drawable none = avatar.getDrawable();
		click(login, R.id.btn_login);
		assertEquals("请输入用户名", toast());
		type(login, R.id.et_mobile, mobile);
		click(login, R.id.btn_login);
		assertEquals("请输入密码", toast());
		type(login, R.id.et_password, "wrong-one");
		click(login, R.id.btn_login);
		// The wrong-password toast comes from the server's reply, so the test awaits it.
		until(() -> "密码错误".equals(toast()));
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_login);
		until(login::isFinishing);
		assertFalse(sp().getStringValue("fishing_sid").isEmpty());
		assertEquals("登录钓友", drawerName(main));
		until(() -> avatar.getDrawable() != none && pictureShown(avatar)); // fetched from the backend
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/**
	 * An invite recorded in the store for the new number makes the server return the inviter's
	 * code when a code is requested. The field is filled with that code and locked. Completing
	 * step 1 creates the user at reg_step 1, linked to the inviter, and opens step 2 with the uid
	 * and a non-guide mode.
	 */
	@Test
	public void registerStep1() {
		String mobile = newMobile();
		JsonObject inviter = newUser("邀请人"), invite = new JsonObject();
		invite.addProperty("mobile", mobile);
		invite.addProperty("code", str(inviter, "code"));
		store.table("invites").add(invite);
		RegisterActivity reg = next(drawerItem(start(MainActivity.class), R.id.ll_login, LoginActivity.class), RegisterActivity.class, R.id.btn_regist);
		type(reg, R.id.et_phone, mobile);
		click(reg, R.id.tv_get_code);
		until(() -> "验证码已发送".equals(toast()));
		assertEquals(str(inviter, "code"), text(reg, R.id.et_invite_code));
		assertFalse(reg.findViewById(R.id.et_invite_code).isFocusable());
		type(reg, R.id.et_password, PASSWORD);
		type(reg, R.id.et_repassword, PASSWORD);
		// The SMS code is read back from the store, as a user would read it from the message.
		type(reg, R.id.et_code, store.lastCode(mobile));
		click(reg, R.id.ll_next);
		Register2Activity step2 = await(reg, Register2Activity.class);
		JsonObject user = store.userByMobile(mobile);
		assertEquals(str(user, "uid") + " NOT_GUIDE_REGISTER", step2.getVo("0") + " " + step2.getVo("1"));
		assertEquals(str(inviter, "uid") + " 1", str(user, "inviter") + " " + str(user, "reg_step"));
	}

	/**
	 * Step 2 is started directly for a user added to the store. Choosing girl and a gallery avatar
	 * uploads the picture before submitting. Submitting stores nickname and sex 2, moves reg_step
	 * to 2, keeps the uid locally and opens the share page. That page shows the user's own invite
	 * code, and back closes it and goes home.
	 */
	@Test
	public void registerStep2WithAvatarThenShareApp() throws IOException {
		String mobile = newMobile();
		JsonObject user = store.addUser(mobile, PASSWORD, null);
		Register2Activity step2 = start(Register2Activity.class, step2Intent(user, "NOT_GUIDE_REGISTER", mobile, PASSWORD));
		type(step2, R.id.et_nickname, "新钓友");
		click(step2, R.id.rl_sex);
		popup().findViewById(R.id.tv_girl).performClick();
		click(step2, R.id.tv_upload_avator);
		avatar(step2, R.id.tv_select);
		String avatar = str(user, "avatar128");
		// avatar128 holds an "Uploads/" path, and the store keeps the uploaded file under the rest
		// of that path.
		assertNotNull(store.upload(avatar.substring("Uploads/".length())));
		click(step2, R.id.bt_submit);
		ShareAppActivity share = await(step2, ShareAppActivity.class);
		assertEquals("新钓友 2 2", str(user, "username") + " " + str(user, "sex") + " " + str(user, "reg_step"));
		assertEquals(str(user, "uid"), sp().getStringValue("fishing_uid"));
		until(() -> text(share, R.id.tv_invite_red_code).equals(str(user, "code")));
		click(share, R.id.iv_back);
		assertTrue(share.isFinishing());
		next(share, MainActivity.class);
	}

	/**
	 * Reset takes the same phone, code and password fields as registration. On success the reset
	 * screen closes and a toast asks the user to log in again. The new password then works on the
	 * login screen that was still open, and the mobile number is saved under fishing_mobile.
	 */
	@Test
	public void resetPasswordThenLogIn() {
		String mobile = str(newUser("找回钓友"), "mobile");
		LoginActivity login = drawerItem(start(MainActivity.class), R.id.ll_login, LoginActivity.class);
		ResetPassActivity reset = next(login, ResetPassActivity.class, R.id.btn_forget_password);
		type(reset, R.id.et_phone, mobile);
		click(reset, R.id.tv_get_code);
		until(() -> "获取验证码成功".equals(toast()));
		type(reset, R.id.et_password, "newpass2");
		type(reset, R.id.et_repassword, "newpass2");
		type(reset, R.id.et_code, store.lastCode(mobile));
		click(reset, R.id.ll_next);
		until(reset::isFinishing);
		assertEquals("密码修改成功，请重新登录！", toast());
		next(reset, LoginActivity.class); // closes at once (no background): the login below is shown again
		type(login, R.id.et_mobile, mobile);
		type(login, R.id.et_password, "newpass2");
		click(login, R.id.btn_login);
		until(login::isFinishing);
		assertEquals(mobile, sp().getStringValue("fishing_mobile"));
	}

	/**
	 * Logged out, every drawer item except About opens login and passes a "background" extra,
	 * while About opens the ad page titled about the app. Logged in, the drawer shows the user's
	 * name and avatar, and each item opens its own screen.
	 */
	@Test
	public void drawerItemsLoggedOutAndIn() {
		MainActivity main = start(MainActivity.class);
		openDrawer(main);
		assertEquals("点击登录/注册", drawerName(main));
		assertTrue(pictureShown(main.findViewById(R.id.left).findViewById(R.id.iv_avatar)));
		int[] items = {R.id.ll_login, R.id.rl_my_buy, R.id.rl_my_fav, R.id.rl_act, R.id.rl_my_account, R.id.rl_shareapp, R.id.rl_settings};
		for (int id : items) assertNotNull(next(main, LoginActivity.class, id).getIntent().getParcelableExtra("background"));
		assertEquals("关于渔乐宝", next(main, ADVActivity.class, R.id.rl_about).getVo("1"));

		logIn(newUser("抽屉钓友"));
		MainActivity again = start(MainActivity.class);
		ImageView avatar = again.findViewById(R.id.left).findViewById(R.id.iv_avatar);
		Drawable none = avatar.getDrawable();
		openDrawer(again);
		assertEquals("抽屉钓友", drawerName(again));
		until(() -> {
			wait(20); // Volley's ImageLoader hands out pictures in 100 ms batches
			return avatar.getDrawable() != none && pictureShown(avatar);
		});
		Class<?>[] screens = {UserInfoActivity.class, PurchaseRecordsActivity.class, MyFavActivity.class, MyActListActivity.class,
				MyAccountActivity.class, ShareAppActivity.class, SettingsActivity.class};
		// screens[i] is where items[i] leads once logged in; asSubclass only gives next its
		// Activity type.
		for (int i = 0; i < items.length; i++) next(again, screens[i].asSubclass(Activity.class), items[i]);
	}

	/**
	 * The first back press shows a hint. A second press more than two seconds later only shows the
	 * hint again. A press within that window finishes the main screen and the login screen opened
	 * above it.
	 */
	@Test
	public void backTwiceLeavesTheApp() throws InterruptedException {
		MainActivity main = start(MainActivity.class);
		LoginActivity login = drawerItem(main, R.id.ll_login, LoginActivity.class);
		back(main);
		assertEquals("再按一次退出程序", toast());
		// Clearing the shown toasts makes the next assertion see a new toast rather than the first
		// one.
		ShadowToast.reset();
		Thread.sleep(2100); // more than 2 s later: only the toast again
		back(main);
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing() && login.isFinishing());
	}

	/**
	 * When the server's sessions have expired, a screen that needs a login is refused. The share
	 * page finishes and hands over to a login screen that stays open.
	 */
	@Test
	public void expiredSessionGoesToLogin() {
		logIn(newUser("过期钓友"));
		store.expireSessions();
		MainActivity main = start(MainActivity.class);
		ShareAppActivity share = drawerItem(main, R.id.rl_shareapp, ShareAppActivity.class);
		LoginActivity login = await(share, LoginActivity.class);
		assertTrue(share.isFinishing());
		assertFalse(login.isFinishing());
	}

	// ---- the rules behind them

	@Test
	public void registerFieldChecksAndCodeCountdown() {
		// Local checks on the fields: the mobile format when a code is requested, then password
		// length, matching passwords and whether a code has been requested, each with its own
		// toast. A refused request resets the code button at once. A successful one starts a
		// 60-second countdown that disables the button, and an empty code is then refused.
		RegisterActivity reg = start(RegisterActivity.class);
		TextView getCode = reg.findViewById(R.id.tv_get_code);
		// Ten digits fail the mobile check before any request is made.
		type(reg, R.id.et_phone, "1380013800");
		click(reg, R.id.tv_get_code);
		assertEquals("输入合法的手机号码", toast());
		String mobile = newMobile();
		type(reg, R.id.et_phone, mobile);
		// A five-character password is refused.
		type(reg, R.id.et_password, "12345");
		click(reg, R.id.ll_next);
		assertEquals("密码长度大于6位", toast());
		type(reg, R.id.et_password, PASSWORD);
		// It differs from PASSWORD, so the repeat check fails.
		type(reg, R.id.et_repassword, "reel124");
		click(reg, R.id.ll_next);
		assertEquals("两次输入的密码不一致", toast());
		type(reg, R.id.et_repassword, PASSWORD);
		click(reg, R.id.ll_next);
		assertEquals("请先获取验证码", toast());

		type(reg, R.id.et_phone, str(newUser("已注册"), "mobile")); // registered: the server refuses and the countdown stops
		click(reg, R.id.tv_get_code);
		until(() -> "该手机号已注册".equals(toast()));
		assertEquals("重新获取验证码", getCode.getText().toString());
		assertTrue(getCode.isClickable());

		type(reg, R.id.et_phone, mobile);
		click(reg, R.id.tv_get_code);
		until(() -> "验证码已发送".equals(toast()));
		// One second into the countdown the button reads 59.
		wait(1000);
		assertEquals("59秒后重新发送", getCode.getText().toString());
		assertFalse(getCode.isClickable());
		click(reg, R.id.ll_next);
		assertEquals("请输入验证码", toast());
		// After 59 more seconds the countdown ends and the button can be clicked again.
		wait(59000);
		assertEquals("重新获取验证码", getCode.getText().toString());
		assertTrue(getCode.isClickable());
	}

	/**
	 * Follows each exit from screens opened from the guide. Home gets "guide_login" in extra "0"
	 * whichever way it is reached, and step 2 refuses to submit until a sex is chosen.
	 */
	@Test
	public void guideBranches() {
		// from the guide, closing the login or logging in goes on to the home, whose drawer shows the user
		LoginActivity login = next(lastPage(start(GuideActivity.class)), LoginActivity.class, R.id.iv_guide_login);
		next(login, MainActivity.class, R.id.btn_close);
		login = next(lastPage(start(GuideActivity.class)), LoginActivity.class, R.id.iv_guide_login);
		String mobile = str(newUser("引导登录"), "mobile");
		type(login, R.id.et_mobile, mobile);
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_login);
		MainActivity home = await(login, MainActivity.class);
		assertEquals("guide_login", home.getVo("0"));
		assertEquals("引导登录", drawerName(home));
		// registering from the guide: back goes home; step 2 ends on the share page, whose back goes home
		RegisterActivity reg = next(lastPage(start(GuideActivity.class)), RegisterActivity.class, R.id.iv_guide_register);
		next(reg, MainActivity.class, R.id.iv_back);
		mobile = newMobile();
		// Step 2 starts directly in guide_register mode for a user added to the store.
		Register2Activity step2 = start(Register2Activity.class, step2Intent(store.addUser(mobile, PASSWORD, null), "guide_register", mobile, PASSWORD));
		type(step2, R.id.et_nickname, "引导钓友");
		click(step2, R.id.bt_submit);
		assertEquals("请选择性别", toast());
		click(step2, R.id.rl_sex);
		popup().findViewById(R.id.tv_boy).performClick();
		click(step2, R.id.bt_submit);
		ShareAppActivity share = await(step2, ShareAppActivity.class);
		// The share page is told it came from guide registration, which is why back goes home.
		assertEquals("GUIDE_REGISTER", share.getVo("0"));
		back(share);
		home = next(share, MainActivity.class);
		assertEquals("guide_login", home.getVo("0"));
		openDrawer(home);
		assertEquals("引导钓友", drawerName(home));
	}

	/**
	 * Edit mode shows the current profile. Submitting with nothing changed just closes, and a new
	 * avatar alone goes straight home. A new nickname and sex are validated, then saved on the
	 * server and in preferences before going home.
	 */
	@Test
	public void register2EditMode() throws IOException {
		JsonObject user = logIn(newUser("编辑钓友"));
		String mobile = str(user, "mobile");
		Register2Activity edit = start(Register2Activity.class, step2Intent(user, Register2Activity.CHANGE_INFO_NOT_FIRST));
		// A new user's sex shows as 男 here.
		assertEquals("个人资料 " + mobile + " 编辑钓友 男", text(edit, R.id.tv_top_title) + " "
				+ text(edit, R.id.tv_user_mobile) + " " + text(edit, R.id.et_nickname) + " " + text(edit, R.id.tv_sex));
		click(edit, R.id.bt_submit); // nothing changed: closes
		assertTrue(edit.isFinishing());

		edit = start(Register2Activity.class, step2Intent(user, Register2Activity.CHANGE_INFO_NOT_FIRST));
		click(edit, R.id.iv_avator);
		avatar(edit, R.id.tv_photo);
		assertTrue(str(user, "avatar").startsWith("Uploads/avatar/"));
		next(edit, MainActivity.class, R.id.bt_submit); // only the avatar changed: straight home

		edit = start(Register2Activity.class, step2Intent(user, Register2Activity.CHANGE_INFO_NOT_FIRST));
		// A one-character nickname is refused.
		type(edit, R.id.et_nickname, "x");
		click(edit, R.id.bt_submit);
		assertEquals("请填写合法的昵称", toast());
		type(edit, R.id.et_nickname, "改名钓友");
		click(edit, R.id.rl_sex);
		popup().findViewById(R.id.tv_girl).performClick();
		click(edit, R.id.bt_submit);
		await(edit, MainActivity.class);
		// Choosing girl stores sex 2, both on the server and in the fishing_sex preference.
		assertEquals("改名钓友 2", str(user, "username") + " " + str(user, "sex"));
		assertEquals("改名钓友 2", sp().getStringValue("fishing_username") + " " + sp().getStringValue("fishing_sex"));
	}

	// ---- helpers

	/** Register2Activity's extras: uid, mode[, mobile, password]. */
	private static Intent step2Intent(JsonObject user, String... extras) {
		// Extras are keyed "0", "1", "2" and so on: the uid first, then the given strings in
		// order. E.g. (user, "guide_register", m, p) sets "1" to the mode, "2" to m and "3" to p.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Register2Activity.class).putExtra("0", str(user, "uid"));
		for (int k = 0; k < extras.length; k++) i.putExtra(String.valueOf(k + 1), extras[k]);
		return i;
	}

	/**
	 * Opens the drawer, clicks the item and returns the screen it started.
	 */
	private static <T extends Activity> T drawerItem(MainActivity main, int item, Class<T> cls) {
		openDrawer(main);
		return next(main, cls, item);
	}

	/** The drawer button; frames are drawn (as a screen would) until the drawer has slid in from the right. */
	private static void openDrawer(MainActivity main) {
		click(main, R.id.btn_personal);
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		// An offscreen canvas the size of the drawer, so drawing can move the slide animation on.
		Canvas screen = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
		// At most 50 frames 50 ms apart, about 2.5 s, before the open check fails.
		for (int i = 0; i < 50 && !drawer.isDrawerOpen(Gravity.RIGHT); i++) {
			wait(50);
			drawer.getRootView().draw(screen);
		}
		assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
		// The panel must actually have moved into view, not just report that it is open.
		assertTrue(main.findViewById(R.id.left).getLeft() > 0);
	}

	/** Whether the round picture still shows something after a layout pass, as the next frame makes. */
	private static boolean pictureShown(ImageView v) {
		// forceLayout makes measure and layout run again even though the size has not changed.
		v.forceLayout();
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		Drawable d = v.getDrawable();
		// A BitmapDrawable without a bitmap counts as nothing shown.
		return d != null && !(d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == null);
	}

	private static String drawerName(MainActivity main) {
		return ((TextView) main.findViewById(R.id.left).findViewById(R.id.tv_username)).getText().toString();
	}

	/**
	 * Clicks the button, then uses the two-argument next to get the screen it started.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls, int button) {
		click(from, button);
		return next(from, cls);
	}

	private static GuideActivity lastPage(GuideActivity guide) {
		((ViewPager) guide.findViewById(R.id.index_viewpager)).setCurrentItem(3);
		assertTrue(shown(guide, R.id.ll_guide_btn));
		return guide;
	}

	private static void back(Activity a) {
		// A back press needs both the down and the up event.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Picks an avatar by camera (tv_photo) or gallery (tv_select), answering each started activity as it would. */
	private static void avatar(Activity a, int source) throws IOException {
		popup().findViewById(source).performClick();
		// The result is answered twice, once for the picker and once for the crop screen.
		answerPicture(a);
		answerPicture(a);
		// The upload finishes asynchronously, and this toast marks its end.
		until(() -> "头像修改成功".equals(toast()));
		while (shadowOf(a).getNextStartedActivity() != null) ; // the picker and the crop screen, answered above
	}
}
