/*
 * Drives the buying paths against the shared store: the purchase and join forms opened from an
 * article's detail, the order screen and its pay path, the order list with its tabs, order detail
 * and refund, and the coupon picker. Each test makes a new logged-in user owning a chosen amount
 * of red money, so totals and caps can be read off the form. Seed articles 1 and 2 sell goods and
 * article 3 an activity; tests that change these blocks in the store put the old value back in
 * finally so later tests see the seed. Before each test the default EventBus is replaced and the
 * next payment result reset.
 */
package com.hx100.fishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static backend.Store.str;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hx100.fishing.activity.DetailActivity;
import com.hx100.fishing.activity.JoinActivity;
import com.hx100.fishing.activity.MyActListActivity;
import com.hx100.fishing.activity.MyCouponsActivity;
import com.hx100.fishing.activity.OrderActivity;
import com.hx100.fishing.activity.OrderDetailActivity;
import com.hx100.fishing.activity.PayResultActivity;
import com.hx100.fishing.activity.PurchaseActivity;
import com.hx100.fishing.activity.PurchaseRecordsActivity;
import com.hx100.fishing.activity.RefundActivity;
import com.hx100.fishing.activity.RefundResultActivity;
import com.hx100.fishing.vo.ArticleDetail;
import com.hx100.fishing.vo.Coupon;
import com.hx100.fishing.wxapi.WXPayEntryActivity;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Locale;

import backend.ShopApi;

/** Buying goods, joining an activity, order and pay, my orders, order detail and refund, coupons. */
public class BuyTest extends AppTest {
	/** A fresh EventBus (screens of earlier tests stay subscribed to the old one) and WeChat stand-in. */
	@Before
	public void fresh() throws Exception {
		// The default bus lives in a static field; clearing it makes getDefault build a new bus,
		// so screens still registered from earlier tests receive nothing.
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
		// -2 makes a pay attempt end on the cancel path seen in payIsUnpaidUntilWeChatSaysPaid; a
		// test that needs a paid result sets 0 itself.
		WXAPIFactory.setNextPaymentResult(-2);
		IWXAPI.lastReq = null;
	}

	@Test
	public void buyGoodsFromTheDetail() {
		// 3.00 of red money, under the item's 5.00 cap.
		JsonObject u = user("3.00");
		// A saved address prefills the form; it is then cleared so the address check below is
		// reached.
		sp().setValue("fishing_shipping_address", "成都市青羊区1号");
		PurchaseActivity p = form(1, PurchaseActivity.class);
		assertEquals("成都市青羊区1号", text(p, R.id.et_address));
		type(p, R.id.et_address, "");
		assertEquals("周末畅钓票", text(p, R.id.tv_subject));
		assertEquals("每人限购2件", text(p, R.id.tv_buy_limit_num));
		assertEquals("68.00元", text(p, R.id.tv_final_cost));
		// Two items at 68.00 less the user's 3.00: 136.00 - 3.00 = 133.00.
		click(p, R.id.iv_up);
		click(p, R.id.switch_hongbao);
		assertEquals("133.00元", text(p, R.id.tv_final_cost));
		// The checks run in order: consignee, then phone format (12345 fails), then address.
		click(p, R.id.btn_submit);
		assertEquals("请填写收货人姓名", toast());
		type(p, R.id.et_consignee, "张三");
		type(p, R.id.et_phone, "12345");
		click(p, R.id.btn_submit);
		assertEquals("请填写正确的手机号码", toast());
		type(p, R.id.et_phone, "13612345678");
		click(p, R.id.btn_submit);
		assertEquals("请填写收货人详细地址", toast());
		type(p, R.id.et_address, "成都市青羊区1号");
		click(p, R.id.btn_submit);
		// Submitting creates the order on the server; the order screen is asked for only after its
		// answer.
		asked(p);
		OrderActivity o = next(p, OrderActivity.class);
		JsonObject order = lastOrder(u);
		assertEquals(str(order, "order_id"), text(o, R.id.tv_orderid));
		assertEquals("2", text(o, R.id.tv_count));
		assertEquals("¥133.00", text(o, R.id.tv_sumcost_cost));
		// The order keeps the red money used.
		assertEquals("3.00", str(order, "redmoney"));
		assertEquals("成都市青羊区1号", str(order, "address"));
	}

	@Test
	public void joinAnActivityAndAFreeOneIsDoneAtOnce() {
		// 20.00 owned; the activity costs 50.00 with a 5.00 cap, so the total is 45.00.
		JsonObject u = user("20.00");
		JoinActivity j = form(3, JoinActivity.class);
		assertEquals("青龙湖春季路亚赛", text(j, R.id.tv_subject));
		click(j, R.id.switch_hongbao);
		assertEquals("45.00元", text(j, R.id.tv_final_cost));
		click(j, R.id.btn_submit);
		assertEquals("请填写姓名", toast());
		fill(j);
		click(j, R.id.btn_submit);
		// Extra "1" tells the order screen that it came from the join form.
		assertEquals(JoinActivity.FROM_ACT_TO_ORDER, asked(j).getSerializableExtra("1"));
		OrderActivity o = next(j, OrderActivity.class);
		assertEquals("¥45.00", text(o, R.id.tv_sumcost_cost));
		// Status 0: created and not yet paid.
		assertEquals("0", str(lastOrder(u), "status"));

		JsonObject act = block(3, "activity");
		String cost = str(act, "cost");
		// Makes the activity free; finally restores the cost in the shared store for later tests.
		act.addProperty("cost", "0.00");
		try {
			JsonObject v = user("0.00");
			JoinActivity free = form(3, JoinActivity.class);
			fill(free);
			click(free, R.id.btn_submit);
			asked(free);
			OrderActivity done = next(free, OrderActivity.class);
			// A free order needs no payment: the order screen closes at once, opens the user's
			// activity list, and the order is stored with status 1.
			assertTrue(done.isFinishing());
			assertEquals("FROM_ORDER", next(done, MyActListActivity.class).getIntent().getSerializableExtra("0"));
			assertEquals("1", str(lastOrder(v), "status"));
		} finally {
			act.addProperty("cost", cost);
		}
	}

	@Test
	public void payIsUnpaidUntilWeChatSaysPaid() {
		JsonObject u = user("0.00");
		PurchaseActivity p = form(1, PurchaseActivity.class);
		fill(p);
		click(p, R.id.btn_submit);
		asked(p);
		OrderActivity o = next(p, OrderActivity.class);
		JsonObject order = lastOrder(u);
		click(o, R.id.btn_pay);
		asked(o);
		// With result -2 the pay screen reports a cancel, both screens close and the order stays
		// unpaid.
		WXPayEntryActivity wx = next(o, WXPayEntryActivity.class);
		assertEquals("取消了支付", toast());
		assertTrue(o.isFinishing() && wx.isFinishing());
		assertEquals("0", str(order, "status"));

		// Reopens the same order from the old intent.
		OrderActivity again = start(OrderActivity.class, o.getIntent());
		WXAPIFactory.setNextPaymentResult(0);
		click(again, R.id.btn_pay);
		asked(again);
		// The pay request carries the order's prepay_id from the store.
		assertEquals(str(order, "prepay_id"), ((PayReq) IWXAPI.lastReq).prepayId);
		// Marked paid before the pay screen starts, so the result screen finds the order paid.
		ShopApi.markPaid(str(order, "order_id"));
		PayResultActivity r = next(next(again, WXPayEntryActivity.class), PayResultActivity.class);
		assertTrue(shown(r, R.id.ll_success));
		// The recommendations arrive after the success block shows.
		until(() -> shown(r, R.id.ll_navbar_recommend));
		assertEquals("1", str(order, "status"));
		click(r, R.id.tv_myorder);
		next(r, PurchaseRecordsActivity.class);
	}

	@Test
	public void myOrdersListByStatusPagedAndOpenTheirScreens() {
		JsonObject u = user("0.00"), newest = null;
		// Ten unpaid, one cancelled, then one paid, made in that order so the paid one is newest.
		for (int i = 0; i < 10; i++) newest = order(u, 1, "0");
		order(u, 1, "-1");
		JsonObject paid = order(u, 1, "1");
		PurchaseRecordsActivity a = start(PurchaseRecordsActivity.class);
		// Tab 0 lists all orders, tab 1 the unpaid ones and tab 2 the paid ones.
		RecyclerView all = tab(a, 0), unpaid = tab(a, 1), done = tab(a, 2);
		// Pages hold ten, so the all tab first shows 10 of 12.
		until(() -> count(all) == 10 && count(unpaid) == 10 && count(done) == 1);
		// Newest first: paid, cancelled, then the newest unpaid order.
		assertEquals("已付款", state(all, 0));
		assertEquals("已取消", state(all, 1));
		assertEquals("去付款", state(all, 2));
		assertEquals("已付款", state(done, 0));
		// Scrolling to the end loads the last two.
		all.scrollToPosition(all.getAdapter().getItemCount() - 1);
		wait(100);
		until(() -> count(all) == 12);

		// The first unpaid row is the newest order, which the cancel below must hit.
		row(unpaid, 0).performClick();
		asked(a);
		OrderActivity o = next(a, OrderActivity.class);
		// Read before cancelling: a cancel gives one back to sold.
		int sold = block(1, "goods").get("sold").getAsInt();
		click(o, R.id.btn_cancel);
		until(o::isFinishing);
		assertEquals("订单已取消", toast());
		// The unpaid tab reloads without the cancelled order.
		until(() -> count(unpaid) == 9);
		assertEquals("-1", str(newest, "status"));
		assertEquals(sold - 1, block(1, "goods").get("sold").getAsInt());
		assertEquals(str(paid, "order_id"), text(open(a, done, 0), R.id.tv_orderid));
	}

	@Test
	public void orderDetailAndRefund() {
		JsonObject u = user("0.00");
		// An activity order first, then a goods order for article 2, so the goods one leads the
		// paid tab.
		order(u, 3, "1");
		JsonObject goods = order(u, 2, "1");
		PurchaseRecordsActivity a = start(PurchaseRecordsActivity.class);
		RecyclerView done = tab(a, 2);
		until(() -> count(done) == 2);
		OrderDetailActivity d = open(a, done, 0);
		// Article 2's 199.00 plus 10.00 transport gives 209.00.
		assertEquals("¥199.00", text(d, R.id.tv_cost));
		assertEquals("¥10.00", text(d, R.id.tv_express_cost));
		assertEquals("¥209.00", text(d, R.id.tv_sumcost_cost));
		assertEquals("老王渔具店", text(d, R.id.tv_store_name));
		click(d, R.id.tv_refund);
		RefundActivity r = next(d, RefundActivity.class);
		// The order's first code, which the refund screen shows and the refund marks with status
		// 2.
		JsonObject code = goods.getAsJsonArray("code").get(0).getAsJsonObject();
		assertEquals(str(code, "code"), text(r, R.id.tv_code));
		click(r, R.id.btn_submit);
		asked(r);
		next(r, RefundResultActivity.class);
		assertEquals("2", str(code, "status"));
		// Once the code is refunded, the refund button gives only a toast.
		OrderDetailActivity again = open(a, done, 0);
		click(again, R.id.tv_refund);
		assertEquals("请根据订单中的商家电话与商家取得联系！申请退款！", toast());

		// The activity order's detail: a place-count label, no cost block and the activity's title
		// in place of the store name.
		OrderDetailActivity act = open(a, done, 1);
		assertEquals("报名人数", text(act, R.id.tv_count_title));
		assertFalse(shown(act, R.id.ll_cost));
		assertEquals("青龙湖春季路亚赛", text(act, R.id.tv_store_name));
		assertEquals("¥50.00", text(act, R.id.tv_sumcost_cost));
	}

	@Test
	public void myCouponsUnusedAndExpiredAndPickOne() {
		// A seed user with one unused coupon and 新人5元券 among the expired ones.
		logIn(store.userByMobile("13800138000"));
		MyCouponsActivity c = start(MyCouponsActivity.class);
		ListView fresh = c.findViewById(R.id.new_coupons_listview), old = c.findViewById(R.id.old_coupons_listview);
		until(() -> fresh.getAdapter() != null);
		assertEquals(1, fresh.getAdapter().getCount());
		assertEquals("新人5元券", ((Coupon) old.getAdapter().getItem(0)).getTitle());
		// Registered on the new default bus to catch the coupon the list posts on a tap.
		Picked sub = new Picked();
		EventBus.getDefault().register(sub);
		// The adapter builds the row view that performItemClick passes to the listener.
		fresh.performItemClick(fresh.getAdapter().getView(0, null, fresh), 0, 0);
		EventBus.getDefault().unregister(sub);
		assertEquals("满100减10", sub.coupon.getTitle());
		// Picking a coupon closes the list.
		assertTrue(c.isFinishing());
	}

	@Test
	public void countsStayWithinTheLimits() {
		user("0.00");
		// Article 2 allows one per person, at 199.00 plus 10.00 transport.
		PurchaseActivity p = form(2, PurchaseActivity.class);
		assertEquals("每人限购1件", text(p, R.id.tv_buy_limit_num));
		// Up stops at the limit and down stops at 1, even after 0 is typed.
		click(p, R.id.iv_up);
		assertEquals("1", text(p, R.id.tv_count));
		type(p, R.id.tv_count, "0");
		click(p, R.id.iv_down);
		assertEquals("1", text(p, R.id.tv_count));
		assertEquals("209.00元", text(p, R.id.tv_final_cost));

		JoinActivity j = form(3, JoinActivity.class);
		assertEquals("每人限报40人", text(j, R.id.tv_act_limit_num));
		// A typed count is clamped: 99 becomes 40, and 40 × 50.00 = 2000.00.
		type(j, R.id.tv_count, "99");
		assertEquals("40", text(j, R.id.tv_count));
		assertEquals("2000.00元", text(j, R.id.tv_final_cost));

		// An empty number means no limit: 99 places at 50.00 give 4950.00.
		ArticleDetail.Content.Activity open = new Gson().fromJson("{id:'1',title:'不限人数',cost:'50.00',number:''}", ArticleDetail.Content.Activity.class);
		JoinActivity any = start(JoinActivity.class, new Intent(RuntimeEnvironment.getApplication(), JoinActivity.class).putExtra("0", open));
		click(any, R.id.iv_up);
		type(any, R.id.tv_count, "99");
		assertEquals("4950.00元", text(any, R.id.tv_final_cost));
	}

	/** A locale that writes a decimal comma: the red money still comes off the totals. */
	@Test
	public void totalsUnderADecimalCommaLocale() {
		// The default locale is JVM-wide, so it is set for this test only and put back in finally.
		Locale was = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			user("20.00");
			JoinActivity j = form(3, JoinActivity.class);
			click(j, R.id.switch_hongbao);
			assertEquals("45.00元", text(j, R.id.tv_final_cost));
			PurchaseActivity p = form(1, PurchaseActivity.class);
			click(p, R.id.switch_hongbao);
			assertEquals("63.00元", text(p, R.id.tv_final_cost));
		} finally {
			Locale.setDefault(was);
		}
	}

	@Test
	public void redMoneyIsCappedByTheItemAndWhatTheUserOwns() {
		// 7.00 owned: one item at 68.00 takes the 5.00 cap (63.00); two items raise the cap past
		// what the user owns, so 7.00 comes off (136.00 - 7.00 = 129.00).
		user("7.00");
		PurchaseActivity p = form(1, PurchaseActivity.class);
		click(p, R.id.switch_hongbao);
		assertEquals("可用红包抵扣5.00元", text(p, R.id.tv_hongbao));
		assertEquals("63.00元", text(p, R.id.tv_final_cost));
		click(p, R.id.iv_up);
		assertEquals("可用红包抵扣7.00元", text(p, R.id.tv_hongbao));
		assertEquals("129.00元", text(p, R.id.tv_final_cost));
		fill(p);
		click(p, R.id.btn_submit);
		asked(p);
	}

	@Test
	public void totalsNeverGoBelowZero() {
		user("20.00");
		JsonObject g = block(1, "goods");
		String price = str(g, "price");
		// A 2.00 price with up to 5.00 of red money would go negative; the total stops at 0.0.
		g.addProperty("price", "2.00");
		try {
			PurchaseActivity p = form(1, PurchaseActivity.class);
			click(p, R.id.switch_hongbao);
			assertEquals("0.0元", text(p, R.id.tv_final_cost));
			fill(p);
			click(p, R.id.btn_submit);
			asked(p);
		} finally {
			g.addProperty("price", price);
		}
	}

	/**
	 * EventBus calls onEvent by name for each posted Coupon; the class is public and static so the
	 * bus can reach it.
	 */
	public static class Picked {
		Coupon coupon;
		public void onEvent(Coupon c) { coupon = c; }
	}

	// ---- helpers

	/** A new logged-in user owning the red money. */
	private static JsonObject user(String red) {
		// The red money is set on the stored user before logging in.
		JsonObject u = newUser("买家");
		u.addProperty("redmoney", red);
		return logIn(u);
	}

	/** Fills the form's name, phone and address (where it has one). */
	private static void fill(Activity f) {
		type(f, R.id.et_consignee, "张三");
		type(f, R.id.et_phone, "13612345678");
		// The join form has no address field, so the address is typed only where one is found.
		if (f.findViewById(R.id.et_address) != null) type(f, R.id.et_address, "成都市青羊区1号");
	}

	/** Waits for the server's answer that makes from start a screen; its intent. */
	private static Intent asked(Activity from) {
		// Unlike await, this leaves the intent in place for next.
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).peekNextStartedActivity();
	}

	/** The article's detail, its 立即报名/立即抢购 button clicked, and the form it opens. */
	private static <T extends Activity> T form(int articleId, Class<T> cls) {
		// The button's label shows that the detail has loaded and the item is open.
		String label = cls == JoinActivity.class ? "立即报名" : "立即抢购";
		DetailActivity d = start(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("0", articleId));
		until(() -> label.equals(text(d, R.id.btn_pay)));
		click(d, R.id.btn_pay);
		T f = next(d, cls);
		// A filled subject means the form has its item.
		until(() -> !text(f, R.id.tv_subject).isEmpty());
		return f;
	}

	/** A new order (status 0, -1, or 1: paid through WeChat's notification) of the user for one of the article's goods (1, 2) or places (3). */
	private static JsonObject order(JsonObject u, int articleId, String status) {
		// Only article 3 is an activity; its orders carry no transport fee.
		boolean act = articleId == 3;
		JsonObject b = block(articleId, act ? "activity" : "goods"), o = new JsonObject();
		String fee = act ? "0.00" : str(b, "transport_price");
		// Holding the store's monitor keeps nextId and the add together for any other code locking
		// the store.
		synchronized (store) {
			String id = store.nextId("orders", "id");
			// Key and value pairs; a paid order starts as 0 and is marked paid below, and
			// total_price is price plus fee to two decimals, e.g. 199.00 + 10.00 gives "209.00".
			String[] f = {"id", id, "order_id", "T" + id, "uid", str(u, "uid"), "type", act ? "1" : "2", "item_id", str(b, act ? "activity_id" : "goods_id"),
					"article_id", "" + articleId, "title", str(b, act ? "title" : "subject"), "amount", "1", "transport_price", fee, "status", "-1".equals(status) ? "-1" : "0", "prepay_id", "wx" + id,
					"total_price", String.format("%.2f", Double.parseDouble(str(b, act ? "cost" : "price")) + Double.parseDouble(fee))};
			for (int i = 0; i < f.length; i += 2) o.addProperty(f[i], f[i + 1]);
			store.table("orders").add(o);
			String n = act ? "applied_number" : "sold";
			// A cancelled order takes no stock or place.
			if (!"-1".equals(status)) b.addProperty(n, b.get(n).getAsInt() + 1);
		}
		// Paid through the same call the pay test uses, outside the lock.
		if ("1".equals(status)) ShopApi.markPaid(str(o, "order_id"));
		return o;
	}

	private static RecyclerView tab(PurchaseRecordsActivity a, int i) {
		ViewPager vp = a.findViewById(R.id.vp_travel);
		// Reaches the tab's list through the fragment the pager's adapter returns for that
		// position.
		return ((UltimateRecyclerView) ((FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView().findViewById(R.id.ultimate_recycler_view)).mRecyclerView;
	}

	private static int count(RecyclerView rv) {
		// Counts data rows only, not the load-more footer.
		return ((UltimateViewAdapter) rv.getAdapter()).getAdapterItemCount();
	}

	private static View row(RecyclerView rv, int pos) {
		return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.rl_container);
	}

	/** The row's state label: 去付款 for an unpaid order, otherwise the label shown. */
	private static String state(RecyclerView rv, int pos) {
		View r = row(rv, pos);
		TextView pay = r.findViewById(R.id.tv_status), ok = r.findViewById(R.id.tv_status_ok);
		return pay.getVisibility() == View.VISIBLE ? pay.getText().toString() : ok.getText().toString();
	}

	/** Taps the paid row and opens the OrderDetailActivity it asks for. */
	private static OrderDetailActivity open(PurchaseRecordsActivity a, RecyclerView rv, int pos) {
		row(rv, pos).performClick();
		asked(a);
		return next(a, OrderDetailActivity.class);
	}

	/** The goods or activity block of the article in the backend. */
	private static JsonObject block(int articleId, String kind) {
		// The live object in the store, so changes to it reach the next request.
		return store.find("articles", "id", "" + articleId).getAsJsonObject("content").getAsJsonObject(kind);
	}

	private static JsonObject lastOrder(JsonObject u) {
		JsonObject last = null;
		// Keeps the last match, so with orders appended in order it returns the user's newest one.
		for (JsonObject o : store.table("orders")) if (str(o, "uid").equals(str(u, "uid"))) last = o;
		return last;
	}
}
