/*
 * Logs in fresh users, opens their screens through MainActivity's drawer, and checks both what the
 * screens show and what ends up in the store and in saved preferences. Tests add rows to the store
 * directly through row, fieldData and redLog. They often hold the store's lock while doing so,
 * which the tests' own comments use to keep server answers back until the lock is released. drawer
 * sets the main field, which later drawer checks read. row(Activity, …) binds a list row on
 * demand, so rows past the laid-out part can be read.
 */
package com.hx100.fishing;

import static backend.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hx100.fishing.activity.*;
import com.hx100.fishing.vo.ActDetailVo;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.ShopApi;

/** The user's own screens from the drawer: profile, settings, password, favourites, activities, red money, invite. */
public class MineTest extends AppTest {
	/**
	 * The last home opened by drawer; the settings test reads its drawer after logging out.
	 */
	private MainActivity main;

	@Test
	public void profileLoadsFieldsAndSavesNicknameSexRegionAndAvatar() throws Exception {
		JsonObject u = logIn(newUser("钓友一号"));
		fieldData(u, "1", "3年");
		UserInfoActivity ui = drawer(UserInfoActivity.class, R.id.ll_login);
		// The profile has four field rows, and row 0 shows the field-1 data set just before.
		until(() -> rows(ui).getChildCount() == 4);
		assertEquals("3年", field(ui, 0).getText().toString());

		// An ACTION_UP on the region box, not a click, opens the city picker. The chosen hot city
		// comes back with ＞ appended.
		field(ui, 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		LocationActivity loc = next(ui, LocationActivity.class);
		until(() -> loc.findViewById(R.id.location_hotcity) != null);
		TextView city = (TextView) ((ViewGroup) loc.findViewById(R.id.location_hotcity)).getChildAt(0);
		city.performClick();
		assertEquals(city.getText() + "＞", field(ui, 1).getText().toString());

		click(ui, R.id.tv_upload_avator);
		pickPicture(ui);
		until(() -> "头像修改成功".equals(toast()));
		assertEquals(str(u, "avatar128"), sp().getStringValue("fishing_avatar"));

		type(ui, R.id.et_nickname, "钓友二号");
		click(ui, R.id.tv_sex);
		popup().findViewById(R.id.tv_girl).performClick();
		field(ui, 0).setText("5年");
		click(ui, R.id.tv_submit);
		until(ui::isFinishing);
		// After submit, the store holds the new nickname, sex 2 from the girl choice, and the
		// field 1 and field 2 data. The nickname is also saved locally.
		assertEquals(Arrays.asList("钓友二号", "2", "5年", city.getText()), Arrays.asList(str(u, "username"), str(u, "sex"), data(u, "1"), data(u, "2")));
		assertEquals("钓友二号", sp().getStringValue("fishing_username"));
	}

	@Test
	public void settingsChangeAvatarCheckUpdateAndLogOut() throws Exception {
		JsonObject u = logIn(newUser("设置用户"));
		SettingsActivity set = drawer(SettingsActivity.class, R.id.rl_settings);
		click(set, R.id.rl_uploadavator);
		pickPicture(set);
		// The store's avatar path must start with Uploads/avatar/, and the saved preference must
		// match it.
		until(() -> str(u, "avatar128").startsWith("Uploads/avatar/") && sp().getStringValue("fishing_avatar").equals(str(u, "avatar128")));

		// calls is cleared so only the calls from this click are compared.
		UmengUpdateAgent.calls.clear();
		click(set, R.id.rl_uploadversion);
		assertEquals("已经是最新版本", toast());
		assertEquals(Collections.singletonList("forceUpdate"), UmengUpdateAgent.calls);

		click(set, R.id.btn_back_to_login);
		assertTrue(set.isFinishing());
		// The three values joined equal the empty string only if all three are empty, so one check
		// covers the whole log out.
		assertEquals("", sp().getStringValue("fishing_sid") + sp().getStringValue("fishing_uid") + sp().getStringValue("fishing_avatar"));
		assertEquals("点击登录/注册", txt(main.findViewById(R.id.left), R.id.tv_username));
	}

	@Test
	public void changePasswordChecksItThenSetsTheNewOne() {
		JsonObject u = logIn(newUser("改密用户"));
		SettingsActivity set = drawer(SettingsActivity.class, R.id.rl_settings);
		click(set, R.id.tv_update_pass);
		UpdatePassActivity up = next(set, UpdatePassActivity.class);
		// Each row gives the old password, the new one, its repeat and the expected toast. An
		// empty old password, a 5-character new one, mismatched repeats and a wrong old password
		// are refused in turn. Only the last row succeeds, closing the screen and changing the
		// stored password.
		String[][] tries = {{"", "new123456", "new123456", "请输入旧密码"}, {PASSWORD, "12345", "12345", "密码长度大于6位"},
				{PASSWORD, "new123456", "new654321", "两次输入的密码不一致"}, {"wrong1234", "new123456", "new123456", "旧密码错误"},
				{PASSWORD, "new123456", "new123456", "密码修改成功"}};
		for (String[] t : tries) {
			type(up, R.id.et_old_pass, t[0]);
			type(up, R.id.et_password, t[1]);
			type(up, R.id.et_repassword, t[2]);
			click(up, R.id.next);
			until(() -> t[3].equals(toast()));
		}
		assertTrue(up.isFinishing());
		assertTrue(store.checkPassword(u, "new123456"));
	}

	@Test
	public void favouritesListLikedArticlesPagedOrTheEmptyState() {
		logIn(newUser("无收藏用户"));
		MyFavActivity none = drawer(MyFavActivity.class, R.id.rl_my_fav);
		until(() -> shown(none, R.id.ll_default_nothing));

		JsonObject u = logIn(newUser("收藏用户"));
		List<JsonObject> articles = store.table("articles");
		// Likes for the first ten articles are added in one step under the store's lock.
		synchronized (store) {
			for (JsonObject a : articles.subList(0, 10)) store.table("likes").add(row("uid", str(u, "uid"), "article_id", str(a, "id")));
		}
		MyFavActivity fav = drawer(MyFavActivity.class, R.id.rl_my_fav);
		until(() -> count(fav, R.id.ultimate_view) == 10);
		// Row 0 shows the tenth article, so the last like added is listed first.
		assertEquals(str(articles.get(9), "title"), txt(row(fav, R.id.ultimate_view, 0), R.id.item_index_list_name));
		// Index 10 lies past the ten articles, in the load-more row; its text is tapped to ask for
		// page 2.
		row(fav, R.id.ultimate_view, 10).findViewById(R.id.no_more_textView).performClick();
		UltimateViewAdapter list = (UltimateViewAdapter) ((UltimateRecyclerView) fav.findViewById(R.id.ultimate_view)).mRecyclerView.getAdapter();
		until(() -> list.getCustomLoadMoreView().getVisibility() == View.GONE); // the empty page 2 came
		assertEquals(10, count(fav, R.id.ultimate_view));
		assertFalse(shown(fav, R.id.ll_default_nothing));
	}

	/** A paid registration waits for the store's review (ShopApi.review), which passes it here. */
	@Test
	public void myActivitiesListJoinedOnesAndOpenTheirDetail() {
		JsonObject u = logIn(newUser("活动用户"));
		String id = "A" + str(u, "uid");
		synchronized (store) {
			// An unpaid order of type 1 for item 1. markPaid then pays it, leaving the
			// registration waiting for review.
			store.table("orders").add(row("order_id", id, "uid", str(u, "uid"), "type", "1", "item_id", "1", "status", "0", "prepay_id", "wx" + id));
		}
		ShopApi.markPaid(id);
		MyActListActivity list = drawer(MyActListActivity.class, R.id.rl_act);
		until(() -> count(list, R.id.ultimate_recycler_view) == 1);
		View item = row(list, R.id.ultimate_recycler_view, 0);
		assertEquals(Arrays.asList("青龙湖春季路亚赛", "未开始"), Arrays.asList(txt(item, R.id.tv_title), txt(item, R.id.item_act_list_tag)));
		// The same row opens the detail twice: first while under review, then, after
		// ShopApi.review passes it, showing success.
		for (String status : new String[]{"审核中", "报名成功"}) {
			item.findViewById(R.id.rl_container).performClick();
			ActDetailActivity detail = await(list, ActDetailActivity.class);
			assertEquals(Arrays.asList("青龙湖春季路亚赛", status), Arrays.asList(text(detail, R.id.tv_subject), text(detail, R.id.tv_status)));
			if (status.equals("审核中")) ShopApi.review(id, true);
		}
	}

	/** The log signs amounts: money in (type 1) "+", out "-"; a line without an invited phone shows its time. */
	@Test
	public void redMoneyShowsBalanceRulesAndThePagedLog() {
		JsonObject u = logIn(newUser("红包用户"));
		synchronized (store) {
			u.addProperty("redmoney", "12.50");
			// Ten incoming lines one minute apart, each with a masked phone ending in its own
			// number, then one 3.50 spend at minute 11.
			for (int i = 1; i <= 10; i++) redLog(u, "红包" + i, "1.00", "1", i).addProperty("invite_phone", "137****70" + i);
			redLog(u, "购买商品使用红包", "3.50", "2", 11);
		}
		MyAccountActivity acc = drawer(MyAccountActivity.class, R.id.rl_my_account);
		until(() -> text(acc, R.id.tv_myred_cost).equals("12.50"));
		click(acc, R.id.tv_myred_help);
		Intent rules = shadowOf(acc).getNextStartedActivity();
		assertEquals(Arrays.asList("https://m.fishing-app.example/redmoney/redmoney/ruledesc", "红包使用说明"), Arrays.asList(rules.getSerializableExtra("0"), rules.getSerializableExtra("1")));

		click(acc, R.id.tv_invite_red_record);
		MyRedDetailActivity log = next(acc, MyRedDetailActivity.class);
		until(() -> count(log, R.id.ultimate_recycler_view) == 10);
		// Newest first: row 0 is the minute-11 spend, signed -, and row 1 is 红包10, signed + with
		// phone 137****7010. Page 1 holds ten lines, so page 2 brings only the oldest, 红包1, at
		// index 10.
		View out = row(log, R.id.ultimate_recycler_view, 0), in = row(log, R.id.ultimate_recycler_view, 1);
		assertEquals(Arrays.asList("购买商品使用红包", "-  3.50", "+  1.00", "137****7010"), Arrays.asList(txt(out, R.id.tv_red_detail_action),
				txt(out, R.id.tv_red_detail_money), txt(in, R.id.tv_red_detail_money), txt(in, R.id.tv_red_detail_invite_phone)));
		// The spend has no phone, so its phone box shows the time as yyyy-MM-dd HH:mm instead.
		assertTrue(txt(out, R.id.tv_red_detail_invite_phone).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		row(log, R.id.ultimate_recycler_view, 10).findViewById(R.id.no_more_textView).performClick();
		until(() -> count(log, R.id.ultimate_recycler_view) == 11);
		assertEquals("红包1", txt(row(log, R.id.ultimate_recycler_view, 10), R.id.tv_red_detail_action));
	}

	@Test
	public void shareAppShowsInviteAndSharesItAndGoesHomeAfterRegistering() {
		JsonObject u = logIn(newUser("邀请用户"));
		synchronized (store) { // the invite is still on its way: there is nothing to share yet
			click(start(ShareAppActivity.class), R.id.tv_invite_friend);
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		}
		ShareAppActivity share = drawer(ShareAppActivity.class, R.id.rl_shareapp);
		until(() -> text(share, R.id.tv_invite_red_code).equals(str(u, "code")));
		assertEquals("0.00", text(share, R.id.tv_invite_red_cost));
		assertEquals(str(store.seed.getAsJsonObject("redmoney_rule"), "rule_title"), text(share, R.id.tv_share_rule1));

		// lastReq is reset so the request read below comes from this share.
		IWXAPI.lastReq = null;
		click(share, R.id.tv_invite_friend);
		popup().findViewById(R.id.tv_friends).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) IWXAPI.lastReq;
		// The friends choice sends to WXSceneTimeline, with a webpage whose link carries the
		// inviter's code.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("https://m.angler.example/redmoney/redmoney/moneyway?code=" + str(u, "code"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		start(WXEntryActivity.class, shadowOf(share).getNextStartedActivity()); // WeChat's answer

		// a friend registers with the code: registration red money for the friend, the reward and its log line for the inviter
		String mobile = newMobile();
		RegisterActivity reg = start(RegisterActivity.class);
		type(reg, R.id.et_phone, mobile);
		click(reg, R.id.tv_get_code);
		until(() -> "验证码已发送".equals(toast()));
		type(reg, R.id.et_invite_code, str(u, "code"));
		type(reg, R.id.et_password, PASSWORD);
		type(reg, R.id.et_repassword, PASSWORD);
		// The code sent to this number is read from the store, after the toast confirms it was
		// sent.
		type(reg, R.id.et_code, store.lastCode(mobile));
		click(reg, R.id.ll_next);
		Register2Activity step2 = await(reg, Register2Activity.class);
		type(step2, R.id.et_nickname, "受邀钓友");
		click(step2, R.id.rl_sex);
		popup().findViewById(R.id.tv_girl).performClick();
		click(step2, R.id.bt_submit);
		// Finishing registration opens the invite screen for the new friend, whose balance shows
		// 5.00.
		ShareAppActivity friend = await(step2, ShareAppActivity.class);
		until(() -> text(friend, R.id.tv_invite_red_cost).equals("5.00"));

		// Back as the inviter, the balance is 10.00 with one log line for the invite. The friend's
		// number is masked as its first 3 digits, then ****, then the digits from index 7 on.
		logIn(u);
		MyAccountActivity acc = drawer(MyAccountActivity.class, R.id.rl_my_account);
		until(() -> text(acc, R.id.tv_myred_cost).equals("10.00"));
		click(acc, R.id.tv_invite_red_record);
		MyRedDetailActivity log = next(acc, MyRedDetailActivity.class);
		until(() -> count(log, R.id.ultimate_recycler_view) == 1);
		View line = row(log, R.id.ultimate_recycler_view, 0);
		assertEquals(Arrays.asList("邀请好友注册", "+  10.00", mobile.substring(0, 3) + "****" + mobile.substring(7)), Arrays.asList(txt(line, R.id.tv_red_detail_action),
				txt(line, R.id.tv_red_detail_money), txt(line, R.id.tv_red_detail_invite_phone)));
	}

	/** The profile sends only what was changed on it (its fields come from the 7-day cache), so newer data elsewhere stays. */
	@Test
	public void profileSendsOnlyWhatChanged() {
		JsonObject u = logIn(newUser("只改性别"));
		fieldData(u, "4", "旧签名");
		// The first opening loads and caches the fields. The second opening shows the cached
		// signature, not the values changed in the store in between.
		UserInfoActivity first = start(UserInfoActivity.class);
		until(() -> rows(first).getChildCount() == 4);
		synchronized (store) {
			u.addProperty("username", "别处改名");
			fieldData(u, "4", "别处签名");
		}
		UserInfoActivity ui = start(UserInfoActivity.class);
		assertEquals("旧签名", field(ui, 3).getText().toString());
		// Nothing was changed, so submit closes the screen at once without waiting.
		click(ui, R.id.tv_submit);
		assertTrue(ui.isFinishing());

		UserInfoActivity sex = start(UserInfoActivity.class);
		// A one-character nickname is refused with a toast.
		type(sex, R.id.et_nickname, "a");
		click(sex, R.id.tv_submit);
		assertEquals("请填写合法的昵称", toast());
		// The nickname is typed back unchanged and only sex changes. Afterwards the store has sex
		// 2, while the username and field 4 keep the values set elsewhere.
		type(sex, R.id.et_nickname, "只改性别");
		click(sex, R.id.tv_sex);
		popup().findViewById(R.id.tv_girl).performClick();
		click(sex, R.id.tv_submit);
		until(sex::isFinishing);
		assertEquals(Arrays.asList("2", "别处改名", "别处签名"), Arrays.asList(str(u, "sex"), str(u, "username"), data(u, "4")));
	}

	/** A save tapped before the profile's fields have come (a slow network) still sends the new nickname. */
	@Test
	public void profileSavedBeforeItsFieldsCome() {
		JsonObject u = logIn(newUser("早存钓友"));
		UserInfoActivity ui;
		synchronized (store) { // the server answers nothing until the save is tapped
			ui = start(UserInfoActivity.class);
			type(ui, R.id.et_nickname, "早存改名");
			click(ui, R.id.tv_submit);
		}
		until(ui::isFinishing);
		// The nickname reaches the store although the fields were never loaded.
		assertEquals("早存改名", str(u, "username"));
	}

	/** ActDetailActivity's status line: an ended activity says so whatever the review; otherwise the review decides. */
	@Test
	public void actDetailStatusLineByStatusThenVerified() {
		// Each case gives status, verified and the expected line. Status 3 means ended whatever
		// verified is; otherwise verified 1 means success, 0 under review and 2 refused.
		String[][] cases = {{"3", "2", "活动已结束"}, {"2", "1", "报名成功"}, {"1", "0", "审核中"}, {"2", "2", "未通过审核"}};
		for (String[] c : cases) {
			ActDetailVo vo = new Gson().fromJson("{title:'t',status:'" + c[0] + "',verified:'" + c[1] + "'}", ActDetailVo.class);
			ActDetailActivity a = start(ActDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ActDetailActivity.class).putExtra("0", vo));
			assertEquals(c[2], text(a, R.id.tv_status));
			// The hint block is shown only in the refused case.
			assertEquals(c[2], c[2].equals("未通过审核"), shown(a, R.id.ll_hint));
		}
	}

	// ---- helpers

	/** Opens the home, taps the drawer item and follows to the screen it opens. */
	private <T extends Activity> T drawer(Class<T> cls, int item) {
		// Kept in main for later checks of the drawer.
		main = start(MainActivity.class);
		click(main, item);
		return next(main, cls);
	}

	/**
	 * Builds a JsonObject from key and value pairs; an odd count fails on the last key.
	 */
	private static JsonObject row(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	/**
	 * Scans user_field_data in order for the user's row with that field id, or returns null.
	 */
	private static JsonObject fieldRow(JsonObject u, String fieldId) {
		for (JsonObject d : store.table("user_field_data"))
			if (str(d, "uid").equals(str(u, "uid")) && str(d, "field_id").equals(fieldId)) return d;
		return null;
	}

	private static void fieldData(JsonObject u, String fieldId, String value) {
		synchronized (store) {
			// Adds an empty row first when none exists, so the second lookup always finds one to
			// set.
			if (fieldRow(u, fieldId) == null) store.table("user_field_data").add(row("uid", str(u, "uid"), "field_id", fieldId));
			fieldRow(u, fieldId).addProperty("field_data", value);
		}
	}

	private static String data(JsonObject u, String fieldId) {
		return str(fieldRow(u, fieldId), "field_data");
	}

	private static JsonObject redLog(JsonObject u, String action, String money, String type, int minutes) {
		JsonObject l = row("id", store.nextId("redmoney_log", "id"), "uid", str(u, "uid"), "action", action, "invite_phone", "", "money", money, "type", type);
		// create_time is in seconds, minutes*60 after a fixed base, so a larger minutes value
		// makes a later line.
		l.addProperty("create_time", 1700000000L + minutes * 60);
		store.table("redmoney_log").add(l);
		return l;
	}

	private static String txt(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static LinearLayout rows(Activity ui) {
		return ui.findViewById(R.id.ll_user_info);
	}

	/** The value box of the profile's i-th field row. */
	private static EditText field(Activity ui, int i) {
		// Goes from row i to its first LinearLayout, then to that layout's second child, the value
		// box. Any change in this nesting breaks every profile test.
		return (EditText) ((LinearLayout) ((LinearLayout) rows(ui).getChildAt(i)).getChildAt(0)).getChildAt(1);
	}

	private static int count(Activity a, int listId) {
		return ((UltimateViewAdapter) ((UltimateRecyclerView) a.findViewById(listId)).mRecyclerView.getAdapter()).getAdapterItemCount();
	}

	/** Row i of the list in an UltimateRecyclerView, bound as the list binds it. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static View row(Activity a, int listId, int i) {
		// A fresh holder of the row's view type is created and bound at i. Any position can be
		// read this way, including the load-more footer, without scrolling.
		RecyclerView rv = ((UltimateRecyclerView) a.findViewById(listId)).mRecyclerView;
		RecyclerView.Adapter ad = rv.getAdapter();
		RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
		ad.bindViewHolder(h, i);
		return h.itemView;
	}

	/** Picks 相册 in the open photo popup and answers the gallery, then the crop screen, with a picture the test draws. */
	private static void pickPicture(Activity a) throws Exception {
		// answerPicture is called twice, once for the gallery result and once for the crop result.
		popup().findViewById(R.id.tv_select).performClick();
		answerPicture(a);
		answerPicture(a);
	}
}
