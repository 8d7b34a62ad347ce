/*
 * Drives the article screens against the shared store: opening a detail, liking, sharing, reading,
 * paging and writing comments with pictures, the picture viewer and the web-page screens. Most
 * tests seed users, comments or whole articles straight into the store, start a screen whose
 * extras are keyed "0", "1" and so on, and wait with until for the backend's answer before
 * checking views. The second group checks the rules behind the detail's buttons and price lines,
 * the comment writer's picture slots and the web screen's titles and back key. The helpers at the
 * end build those intents, articles and comments and read views by id.
 */
package com.hx100.fishing;

import static backend.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hx100.fishing.activity.ADVActivity;
import com.hx100.fishing.activity.CommentActivity;
import com.hx100.fishing.activity.CommentListActivity;
import com.hx100.fishing.activity.DetailActivity;
import com.hx100.fishing.activity.LoginActivity;
import com.hx100.fishing.activity.MainActivity;
import com.hx100.fishing.activity.PicScannerActivity;
import com.hx100.fishing.activity.ShareAppActivity;
import com.hx100.fishing.activity.TougaoActivity;
import com.hx100.fishing.activity.WXEntryActivity;
import com.hx100.fishing.widget.QqShareManager;
import com.hx100.fishing.widget.WeixinShareManager;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An article's detail, like, share, comments, pictures and web pages. */
public class ArticleTest extends AppTest {
	/**
	 * The page both web screens load; tests compare it with the URL the web view got and with the
	 * shared link.
	 */
	static final String ABOUT = "https://m.app.example/wap/html/aboutFish.html";
	/**
	 * The five picture views in slot order, used both in the comment writer and in comment rows.
	 */
	static final int[] SLOTS = {R.id.iv_pic1, R.id.iv_pic2, R.id.iv_pic3, R.id.iv_pic4, R.id.iv_pic5};

	/** A home rush-buy item opens the detail: cover, title, body, goods block, store, recommendations; the bar fades in. */
	@Test
	public void homeItemOpensTheDetail() {
		MainActivity main = start(MainActivity.class);
		ViewGroup rush = main.findViewById(R.id.hscrollview_rushbuy);
		// The rush-buy row fills only once the home data has come back.
		until(() -> rush.isShown() && rush.getChildCount() > 0);
		rush.getChildAt(0).performClick();
		DetailActivity d = next(main, DetailActivity.class);
		until(() -> !text(d, R.id.title).isEmpty() && ((ImageView) d.findViewById(R.id.iv_cover)).getDrawable() != null); // the detail has come
		assertEquals("青龙湖垂钓园 周末畅钓票", text(d, R.id.title));
		// The HTML is built locally around the article's body and loaded with a base URL, so the
		// shadow holds the whole page.
		String html = shadowOf((WebView) d.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.startsWith("<!DOCTYPE html>") && html.contains("<p class=\"digest\">鲫鱼鲤鱼草鱼满塘") && html.contains("青龙湖垂钓园水面四十亩"));
		// texts joins the views' text with |, so one comparison shows every field that differs.
		assertEquals("抢购价 ¥68.00|原价 ¥120.00|¥63|红包抵5.00元|免运费|01月01 08:00|12月31 20:00|立即抢购|青龙湖垂钓园", texts(d, R.id.detail_nowprice,
				R.id.detail_oldprice, R.id.pay_nowprice, R.id.pay_discount, R.id.tv_express_cost, R.id.detail_time_strat, R.id.detail_time_end, R.id.btn_pay, R.id.detail_business_info));
		assertTrue(shown(d, R.id.ll_navbar_recommend));
		assertEquals(3, ((UltimateRecyclerView) d.findViewById(R.id.ultimate_recycler_view_recommend)).mRecyclerView.getAdapter().getItemCount());
		ScrollView scroll = d.findViewById(R.id.scroll_view);
		View bar = d.findViewById(R.id.top_bar);
		// A small scroll gives the bar a partial alpha; a scroll past the cover gives full alpha
		// and the title comes with it.
		scroll(scroll, 10);
		int alpha = ((ColorDrawable) bar.getBackground()).getAlpha();
		assertTrue(alpha > 0 && alpha < 255);
		scroll(scroll, 2000);
		assertEquals(255, ((ColorDrawable) bar.getBackground()).getAlpha());
		assertEquals("抢购详情", text(d, R.id.tv_title));
		click(d, R.id.btn_back); // a closed detail's rush-buy countdown stops ticking
		wait(1000);
		// Two more seconds of looper time must leave the seconds digit unchanged, showing the
		// timer stopped when the screen closed.
		String sec = text(d, R.id.tv_countdown_second);
		wait(2000);
		assertEquals(sec, text(d, R.id.tv_countdown_second));
	}

	/** The heart asks for a login, then likes the article: full heart, count + 1. */
	@Test
	public void heartLikesTheArticle() {
		// No session yet, so the heart opens LoginActivity instead of sending a like.
		DetailActivity out = detail(4);
		click(out, R.id.like_bg);
		assertEquals(LoginActivity.class.getName(), started(out));
		logIn(newUser("评论钓友"));
		// A new detail, because the first was created before the session existed.
		DetailActivity d = detail(4);
		int before = Integer.parseInt(text(d, R.id.tv_like_num));
		click(d, R.id.like_bg);
		ImageView heart = d.findViewById(R.id.iv_like);
		// Waits for the heart's tag, which is set once the like's answer has been handled.
		until(() -> heart.getTag() != null);
		assertEquals(R.drawable.heart_full, shadowOf(heart.getDrawable()).getCreatedFromResId());
		assertEquals(String.valueOf(before + 1), text(d, R.id.tv_like_num));
		// The stored count must move as well, so the like reached the backend and was not only
		// drawn.
		assertEquals(before + 1, store.find("articles", "id", "4").get("zan_num").getAsInt());
	}

	/** The detail shares to a WeChat friend and timeline, QQ and QZone; the share-app popup sends an SMS and copies. */
	@Test
	public void shareReachesWeChatAndQq() {
		// Clears what earlier tests recorded, so the checks below see only this test's requests.
		IWXAPI.lastReq = null;
		UMSocialService.lastContent = null;
		// the share managers are singletons: one made in an earlier test holds that test's context
		ReflectionHelpers.setStaticField(WeixinShareManager.class, "instance", null);
		ReflectionHelpers.setStaticField(QqShareManager.class, "instance", null);
		DetailActivity d = detail(4);
		click(d, R.id.btn_share);
		View pop = popup();
		pop.findViewById(R.id.tv_wx).performClick();
		// The friend button sends a session-scene request whose title, description, link and
		// thumbnail come from article 4.
		SendMessageToWX.Req req = (SendMessageToWX.Req) IWXAPI.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("冬季钓鲫鱼的五个要点|选点、调漂、饵料一文讲清。", req.message.title + "|" + req.message.description);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/api/cdfer/detail/_f/wap/show_thumb/1/id/4.html"));
		assertTrue(req.message.thumbData.length > 0);
		// The SDK's answer arrives as an activity start on the application; building that activity
		// shows the success toast.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.hx100.fishing.wxapi.WXEntryActivity", answer.getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		assertEquals("分享成功", toast());
		pop.findViewById(R.id.tv_friends).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) IWXAPI.lastReq).scene);
		pop.findViewById(R.id.tv_qq).performClick();
		assertEquals(SHARE_MEDIA.QQ, UMSocialService.lastMedia);
		assertEquals("冬季钓鲫鱼的五个要点", UMSocialService.lastContent.title);
		assertTrue(UMSocialService.lastContent.url.endsWith("/id/4.html") && UMSocialService.lastContent.image.bitmap != null);
		pop.findViewById(R.id.tv_qqkongjian).performClick();
		assertEquals(SHARE_MEDIA.QZONE, UMSocialService.lastMedia);

		// The invite link ends with the user's code, read from the logged-in user.
		String link = "moneyway?code=" + str(logIn(newUser("评论钓友")), "code");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.rl_shareapp);
		ShareAppActivity share = next(main, ShareAppActivity.class);
		// The invite code comes from the backend, so the invite button is used only after it is
		// shown.
		until(() -> text(share, R.id.tv_invite_red_code).length() > 0);
		click(share, R.id.tv_invite_friend);
		View app = popup();
		app.findViewById(R.id.tv_duanxin).performClick();
		Intent sms = shadowOf(share).getNextStartedActivity();
		// Both the SMS body and the clipboard must end with the link.
		assertTrue(Intent.ACTION_SENDTO.equals(sms.getAction()) && sms.getStringExtra("sms_body").endsWith(link));
		app.findViewById(R.id.tv_copy).performClick();
		assertTrue(((ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString().endsWith(link));
		assertEquals("渔乐宝APP短信链接已复制到粘贴板上", toast());
	}

	/** The detail's preview and button open the paged list; refresh; write behind the login gate; a new comment reloads it. */
	@Test
	public void commentListPagesAndReloads() throws Exception {
		JsonObject writer = logIn(newUser("评论钓友"));
		// Twelve comments so the list needs a second page of ten; they are written under a
		// session, which is then dropped so the write button below meets the login gate.
		for (int i = 1; i <= 12; i++) comment("13", writer, "评论" + i);
		sp().remove("fishing_sid");
		DetailActivity d = detail(13);
		// The detail shows only three previews and names the full count on its button.
		assertEquals(3, ((ViewGroup) d.findViewById(R.id.ll_comment_container)).getChildCount());
		assertEquals("共 12 条评论,点击查看更多", text(d, R.id.btn_show_comment));
		click(d, R.id.btn_show_comment);
		CommentListActivity list = next(d, CommentListActivity.class);
		UltimateRecyclerView view = list.findViewById(R.id.ultimate_recycler_view);
		UltimateViewAdapter adapter = (UltimateViewAdapter) view.mRecyclerView.getAdapter();
		// The first page holds ten, newest first, so the twelfth comment leads.
		until(() -> adapter.getAdapterItemCount() == 10 && "评论12".equals(firstComment(view)));
		// Scrolling to the end asks for the next page, which brings the last two.
		view.mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
		until(() -> adapter.getAdapterItemCount() == 12);
		// a pull on the list
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(view.mSwipeRefreshLayout, "mListener")).onRefresh();
		until(() -> adapter.getAdapterItemCount() == 10);

		// No session now, so writing opens LoginActivity.
		click(list, R.id.ll_comment);
		assertEquals(LoginActivity.class.getName(), started(list));
		logIn(newUser("评论钓友"));
		click(list, R.id.ll_comment);
		CommentActivity write = next(list, CommentActivity.class);
		type(write, R.id.et_content, "新评论");
		click(write, R.id.tv_comment);
		// The new comment must lead the list without a pull, and the writer must have closed.
		until(() -> "新评论".equals(firstComment(view)));
		assertTrue(write.isFinishing());
	}

	/** Empty text refused; camera and gallery pictures uploaded and shown; long press removes; the detail refreshes. */
	@Test
	public void commentWithPictures() throws Exception {
		logIn(newUser("评论钓友"));
		DetailActivity d = detail(14);
		click(d, R.id.tv_write_comment);
		CommentActivity w = next(d, CommentActivity.class);
		// Empty content is refused with a toast and nothing is sent.
		click(w, R.id.tv_comment);
		assertEquals("客官说两句赛", toast());
		// One picture from the camera and one from the gallery; each is uploaded and its picture
		// id kept as the slot's tag.
		pick(w, R.id.tv_photo);
		pick(w, R.id.tv_select);
		assertTrue(shown(w, R.id.iv_pic2));
		// The first upload's record in the store, whose path must be the only one sent.
		JsonObject kept = store.find("pictures", "id", tag(w, R.id.iv_pic1));
		// A long press empties the slot and leaves its tag an empty string.
		w.findViewById(R.id.iv_pic2).performLongClick();
		assertEquals("", tag(w, R.id.iv_pic2));
		type(w, R.id.et_content, "带图评论");
		click(w, R.id.tv_comment);
		until(w::isFinishing);
		assertEquals("带图评论", lastComment("14", "content"));
		// comment_data lists only the slot that still holds a picture.
		assertEquals("[{\"path\":\"" + str(kept, "path") + "\"}]", lastComment("14", "comment_data"));
		// The detail, left open behind the writer, reloads its comments once the new one is sent.
		until(() -> text(d, R.id.tv_comment).equals("用户评论(1)"));
		View first = ((ViewGroup) d.findViewById(R.id.ll_comment_container)).getChildAt(0);
		// One picture: the row's first slot shows and the second stays hidden.
		assertTrue(text(first, R.id.tv_comment).equals("带图评论") && first.findViewById(R.id.iv_pic1).isShown() && !first.findViewById(R.id.iv_pic2).isShown());
	}

	/** The five pictures of a comment show in its five slots; one opens the viewer there; paging moves "n/total". */
	@Test
	public void pictureViewerPages() {
		JsonObject writer = logIn(newUser("评论钓友"));
		// Five seed pictures, one for each slot.
		comment("12", writer, "五张图", "seed/article5.png", "seed/article6.png", "seed/article7.png", "seed/article8.png", "seed/article9.png");
		DetailActivity d = detail(12);
		View row = ((ViewGroup) d.findViewById(R.id.ll_comment_container)).getChildAt(0);
		for (int s : SLOTS) assertTrue(row.findViewById(s).isShown());
		row.findViewById(R.id.iv_pic2).performClick();
		// The row's context is the activity whose started intents are checked.
		PicScannerActivity v = next((Activity) row.getContext(), PicScannerActivity.class);
		// Opening the second picture starts the viewer at it, counted from one: 2/5.
		assertEquals("2/5", text(v, R.id.tv_current));
		ViewPager pager = v.findViewById(R.id.vp_pager);
		assertEquals(5, pager.getAdapter().getCount());
		// Paging to the last picture moves the counter to 5/5.
		pager.setCurrentItem(4);
		assertEquals("5/5", text(v, R.id.tv_current));

		// in the list, a newer comment with two pictures takes the five-picture row on a pull: three slots hide
		click(d, R.id.btn_show_comment);
		UltimateRecyclerView list = next(d, CommentListActivity.class).findViewById(R.id.ultimate_recycler_view);
		until(() -> "五张图".equals(firstComment(list)));
		// Added after the list loaded, so only the pull shows it; the reused row must then hide
		// slots three to five.
		comment("12", writer, "两张图", "seed/article5.png", "seed/article6.png");
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.mSwipeRefreshLayout, "mListener")).onRefresh();
		until(() -> "两张图".equals(firstComment(list)));
		View two = list.mRecyclerView.findViewHolderForAdapterPosition(0).itemView;
		assertTrue(two.findViewById(R.id.iv_pic2).isShown() && !two.findViewById(R.id.iv_pic3).isShown() && !two.findViewById(R.id.iv_pic5).isShown());
	}

	/** About in the drawer opens the web page under its title; a JS alert waits for OK; the file chooser is answered once. */
	@Test
	public void webPageFromTheDrawer() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.rl_about);
		ADVActivity adv = next(main, ADVActivity.class);
		assertEquals("关于渔乐宝", text(adv, R.id.title_bar_title));
		WebView web = adv.findViewById(R.id.web_view);
		assertEquals(ABOUT, shadowOf(web).getLastLoadedUrl());
		boolean[] confirmed = {false};
		// onJsAlert returns true when the screen shows the alert itself; the lambda marks when the
		// JsResult is completed.
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, ABOUT, "你好", new JsResult(r -> confirmed[0] = true)));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你好", shadowOf(alert).getMessage());
		// The page's alert stays unanswered until OK is pressed.
		assertFalse(confirmed[0]);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One millisecond of looper time lets anything the button posted run.
		wait(1);
		assertTrue(confirmed[0]);

		while (shadowOf(adv).getNextStartedActivityForResult() != null) ;
		List<Object> answers = new ArrayList<>();
		// Three callbacks record what each chooser request receives: the first Uri, a marker, or
		// the whole array.
		ValueCallback<Uri[]> first = v -> answers.add(v[0]), second = v -> answers.add("second"), third = v -> answers.add(v);
		// Returning true tells the web view that the screen will answer the chooser.
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, first, null));
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, second, null);
		// A second request while one is pending starts no second chooser.
		Intent chooser = shadowOf(adv).getNextStartedActivityForResult().intent;
		assertNull(shadowOf(adv).getNextStartedActivityForResult());
		Uri file = Uri.parse("content://docs/1");
		// The result is delivered twice, yet the list gets the file once and never the marker:
		// only the pending callback is answered, and only once.
		shadowOf(adv).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
		shadowOf(adv).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(List.of(file), answers);
		// a cancelled pick answers null
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, third, null);
		shadowOf(adv).receiveResult(shadowOf(adv).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(file, null), answers);
	}

	/** TougaoActivity shows its title and renders the article into the page template. */
	@Test
	public void articlePageRendersTheTemplate() {
		// Extra "0" is the title and "1" the article id; article 4's content fills the template.
		TougaoActivity t = start(TougaoActivity.class, intent(TougaoActivity.class, "投稿须知", "4"));
		assertEquals("投稿须知", text(t, R.id.title_bar_title));
		WebView web = t.findViewById(R.id.web_view);
		// The page is rendered only after the article arrives from the backend.
		until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.startsWith("<!DOCTYPE html>") && html.contains("<h1 class=\"title\">冬季钓鲫鱼的五个要点</h1>") && html.contains("一、选向阳深水区"));
	}

	// ---- the rules behind them

	/** Goods: waiting, ended, sold out or open by is_start/is_end/stock; equal prices without red money show one price line. */
	@Test
	public void buttonStatesAndPriceLines() {
		// Unix seconds, the unit the start, end and expire times are written in.
		long now = System.currentTimeMillis() / 1000;
		// Each case is start offset, end offset and sold: not yet started, ended, sold out (5 of
		// 5), and open with one sold.
		long[][] cases = {{3600, 7200, 0}, {-7200, -3600, 0}, {-3600, 3600, 5}, {-3600, 3600, 1}};
		String[] buttons = {"等待抢购", "抢购结束", "已售罄", "立即抢购"};
		for (int i = 0; i < 4; i++) {
			// Price equals old price and redmoney is 0, so only the pay line shows, with 99.50
			// written as ¥99.5.
			DetailActivity d = detail(article("goods", "{price:'99.50',old_price:'99.50',transport_price:'12.00',redmoney:0,redmoney_most:'0',number:1,stock:5,"
					+ "start_time:'" + (now + cases[i][0]) + "',end_time:'" + (now + cases[i][1]) + "',sold:" + cases[i][2] + "}"));
			assertEquals(buttons[i] + "|¥99.5|运费 12.00元|剩余" + (5 - cases[i][2]) + "件", texts(d, R.id.btn_pay, R.id.pay_nowprice, R.id.tv_express_cost, R.id.detail_sold_sum));
			// None of the discount lines may show in any case.
			assertFalse(shown(d, R.id.detail_nowprice) || shown(d, R.id.detail_oldprice) || shown(d, R.id.pay_discount));
		}
		// activities: waiting (seed article 18 opens its sign-up in 2099), ended, joined, full or open by is_end/is_join/places; free and paid price lines
		assertEquals("等待报名", text(detail(18), R.id.btn_pay));
		String uid = str(logIn(newUser("评论钓友")), "uid");
		// Each case is expire offset, number, applied_number and whether the user holds an order:
		// sign-up closed a minute ago, already joined, 3 of 3 taken, 1 of 3 taken.
		cases = new long[][]{{-60, 1, 0, 0}, {3600, 1, 0, 1}, {3600, 3, 3, 0}, {3600, 3, 1, 0}};
		buttons = new String[]{"报名结束", "已报名", "报名已满", "立即报名"};
		for (int i = 0; i < 4; i++) {
			int id = article("activity", "{cost:'0',old_cost:'0',redmoney:0,start_time:'" + (now + 7200) + "',end_time:'" + (now + 9000)
					+ "',expire_time:'" + (now + cases[i][0]) + "',number:" + cases[i][1] + ",applied_number:" + cases[i][2] + "}");
			// A paid type-1 order of this user whose item_id is the activity's id marks the user
			// as joined.
			if (cases[i][3] == 1) store.table("orders").add(json("{uid:'" + uid + "',type:'1',item_id:'9" + id + "',status:'1'}"));
			DetailActivity d = detail(id);
			// cost 0 shows as free on both price lines; the limit line shows number.
			assertEquals(buttons[i] + "|免费|免费|限" + cases[i][1] + "人", texts(d, R.id.btn_pay, R.id.tv_mincost, R.id.pay_nowprice, R.id.detail_sign_sum));
			assertTrue(text(d, R.id.detail_time_stop).endsWith("报名截止"));
		}
		// no cost or quota set: no price line, no limit, open
		DetailActivity open = detail(article("activity", "{old_cost:'80.00',redmoney:0,start_time:'" + (now + 7200) + "',end_time:'" + (now + 9000) + "',applied_number:0}"));
		assertTrue("立即报名".equals(text(open, R.id.btn_pay)) && !shown(open, R.id.pay_nowprice) && !shown(open, R.id.detail_sign_sum));
		// cost 50.00 with up to 5.00 red money: the pay line shows 50.00 less 5.00 as ¥45.
		DetailActivity paid = detail(article("activity", "{cost:'50.00',old_cost:'80.00',redmoney:1,redmoney_most:'5.00',start_time:'" + (now + 7200)
				+ "',end_time:'" + (now + 9000) + "',expire_time:'" + (now + 3600) + "',number:9,applied_number:0}"));
		assertEquals("抢购价 ¥50.00|原价 ¥80.00|¥45|红包抵5.00元", texts(paid, R.id.detail_nowprice, R.id.detail_oldprice, R.id.pay_nowprice, R.id.pay_discount));
	}

	/** Five slots fill in order (tips with the fifth, a sixth replaces it); a freed slot fills first; all five are sent in slot order. */
	@Test
	public void fivePictureSlots() throws Exception {
		logIn(newUser("评论钓友"));
		// Opens the writer directly for article 15, passed as extra "0".
		CommentActivity w = start(CommentActivity.class, intent(CommentActivity.class, "15"));
		for (int i = 0; i < 5; i++) {
			pick(w, R.id.tv_photo);
			// Each pick fills the next empty slot in order.
			assertNotEquals(null, w.findViewById(SLOTS[i]).getTag());
			// The tip appears only once the fifth slot is filled.
			assertEquals(i == 4, shown(w, R.id.tv_tips));
		}
		String fifth = tag(w, R.id.iv_pic5);
		// A sixth pick with every slot full replaces the fifth slot's picture.
		pick(w, R.id.tv_photo);
		assertNotEquals(fifth, tag(w, R.id.iv_pic5));
		// Emptying slot two makes it the first free slot, so the next pick lands there and not
		// after slot five.
		w.findViewById(R.id.iv_pic2).performLongClick();
		pick(w, R.id.tv_photo);
		StringBuilder paths = new StringBuilder("[");
		// The expected JSON takes each slot's stored path in slot order, so the sent comment must
		// follow slot order and not upload order.
		for (int s : SLOTS) paths.append(paths.length() > 1 ? "," : "").append("{\"path\":\"").append(str(store.find("pictures", "id", tag(w, s)), "path")).append("\"}");
		type(w, R.id.et_content, "五张图");
		click(w, R.id.tv_comment);
		until(w::isFinishing);
		assertEquals(paths + "]", lastComment("15", "comment_data"));
	}

	/** ADVActivity's title by mode (text, share, app name); its share popup shares the page; back walks the history, then closes. */
	@Test
	public void webPageTitleModesShareAndBack() {
		// The second extra chooses the title: any text is shown as is, null falls back to the app
		// name, and showShare adds the share button.
		assertEquals("红包使用说明", text(adv("红包使用说明"), R.id.title_bar_title));
		assertEquals("渔乐宝", text(adv(null), R.id.title_bar_title));
		ADVActivity a = adv("showShare");
		click(a, R.id.title_bar_share);
		popup().findViewById(R.id.tv_wx).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) IWXAPI.lastReq;
		// The shared link is the loaded page, under a fixed title.
		assertEquals(ABOUT + "|钓友都在渔乐宝", ((WXWebpageObject) req.message.mediaObject).webpageUrl + "|" + req.message.title);

		WebView web = a.findViewById(R.id.web_view);
		// Two history entries, so the first back has a page to go back to.
		shadowOf(web).pushEntryToHistory(ABOUT);
		shadowOf(web).pushEntryToHistory(ABOUT + "#more");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back goes back one page and keeps the screen; with one entry left the second
		// back closes it.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(a.isFinishing());
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(a.isFinishing());
	}

	// ---- helpers

	private static Intent intent(Class<?> cls, Serializable... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Extras are keyed by position, "0", "1" and so on, which is how the screens read them.
		for (int n = 0; n < extras.length; n++) i.putExtra(String.valueOf(n), extras[n]);
		return i;
	}

	private static DetailActivity detail(int id) {
		DetailActivity d = start(DetailActivity.class, intent(DetailActivity.class, id));
		// A non-empty title means the article's answer has been shown.
		until(() -> text(d, R.id.title).length() > 0);
		return d;
	}

	private static ADVActivity adv(String flag) {
		return start(ADVActivity.class, intent(ADVActivity.class, ABOUT, flag));
	}

	private static String started(Activity from) {
		// Consumes the intent as next does, without starting the screen.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** A comment written straight into the backend (newest last). */
	private static void comment(String article, JsonObject user, String text, String... pics) {
		// The JSON parser is lenient, so single quotes and bare keys are accepted; create_time is
		// written in Unix seconds.
		JsonObject c = json("{like:'0',comment_data:[],article_id:'" + article + "',uid:'" + str(user, "uid") + "',create_time:'" + System.currentTimeMillis() / 1000 + "'}");
		c.addProperty("id", store.nextId("comments", "id"));
		c.addProperty("content", text);
		// Each picture becomes a path entry under Uploads/ in comment_data, in the given order.
		for (String p : pics) c.getAsJsonArray("comment_data").add(json("{path:'Uploads/" + p + "'}"));
		store.table("comments").add(c);
	}

	private static String lastComment(String article, String field) {
		String v = null;
		// Keeps the last match, so with comments appended in order it returns the newest of the
		// article; null when it has none.
		for (JsonObject c : store.table("comments")) if (str(c, "article_id").equals(article)) v = str(c, field);
		return v;
	}

	/** A new article of a city and category no list shows, selling the given goods or activity block (its id "9" + the article's). */
	private static int article(String kind, String block) {
		String id = store.nextId("articles", "id");
		// The content carries an empty store_id and gets the block under content.goods or
		// content.activity.
		JsonObject a = json("{city_id:'999999',cate_id:'99',title:'规则',desc:'',thumb:'Uploads/seed/article1.png',tags:'',is_ad:0,zan_num:0,create_time:1,"
				+ "content:{title:'规则',content:'<p>规则</p>',store_id:''}}"), b = json(block);
		a.addProperty("id", id);
		// The block's id is "9" followed by the article's id, so article 57 sells item 957; orders
		// name that id as item_id.
		b.addProperty(kind + "_id", "9" + id);
		b.addProperty("address", "某地");
		a.getAsJsonObject("content").add(kind, b);
		store.table("articles").add(a);
		return Integer.parseInt(id);
	}

	/** The picture popup's camera or gallery, answered with a small real picture; returns once it is uploaded. */
	private static void pick(CommentActivity w, int button) throws Exception {
		click(w, R.id.tv_picture);
		// Moves the looper clock on 300 ms so anything delayed by opening the popup has run before
		// it is read.
		wait(300);
		popup().findViewById(button).performClick();
		answerPicture(w);
		// The upload keeps a dialog open while it runs; its closing marks the upload's end.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String tag(Activity a, int id) {
		return (String) a.findViewById(id).getTag();
	}

	/** Scrolls and tells the scroll listeners, as the next frame's draw would. */
	private static void scroll(ScrollView v, int y) {
		v.scrollTo(0, y);
		// scrollTo does not reach ViewTreeObserver listeners until a draw, so their hidden
		// dispatch is called directly.
		ReflectionHelpers.callInstanceMethod(v.getViewTreeObserver(), "dispatchOnScrollChanged");
	}

	private static String firstComment(UltimateRecyclerView view) {
		// Position 0 is bound only when on screen, so the list is scrolled up and given 20 ms
		// first; null when it still has no holder.
		view.mRecyclerView.scrollToPosition(0);
		wait(20);
		RecyclerView.ViewHolder h = view.mRecyclerView.findViewHolderForAdapterPosition(0);
		return h == null ? null : text(h.itemView, R.id.tv_comment);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String texts(Activity a, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) s.append(s.length() > 0 ? "|" : "").append(text(a, id));
		return s.toString();
	}

	private static JsonObject json(String s) {
		// A lenient parse, so the single-quoted, bare-key JSON used in these tests is accepted.
		return new JsonParser().parse(s).getAsJsonObject();
	}
}
