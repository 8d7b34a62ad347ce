// Stands in for the app's server: buying goods and joining activities (the goods and activity blocks
// inside the articles' content), orders by status, WeChat-pay parameters, cancel, refund, coupons.
// Test hooks: markPaid(order_id) stands for WeChat Pay's payment notification, review(order_id, pass)
// for the store's review of a paid registration.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.Backend.map;
import static backend.Store.str;

public final class ShopApi {
	/** The merchant account the app's WeChat app id pays into, and the key that signs the pay parameters. */
	static final String APP_ID = "YOUR_WEIXIN_APP_ID", PARTNER_ID = "1230000109", PAY_KEY = "backendpaykey0123456789abcdefghij";
	static final BigDecimal ZERO = BigDecimal.ZERO.setScale(2);

	static void register() {
		Backend.route("api/order/buy", ShopApi::buy);
		Backend.route("api/order/order", ShopApi::order);
		Backend.route("api/activity/join", ShopApi::join);
		Backend.route("api/order/myOrder", ShopApi::myOrder);
		Backend.route("api/order/getDetailByOrderId", r -> detail(own(r, "order_id")));
		Backend.route("api/WxPay/UnifiedOrder", ShopApi::unifiedOrder);
		Backend.route("api/order/cancelOrder", ShopApi::cancelOrder);
		Backend.route("api/order/refund", ShopApi::refund);
		Backend.route("api/coupon/getCouponByUid", ShopApi::coupons);
	}

	/** Test/run hook for WeChat Pay's notification: the unpaid order (by order_id) that was handed to WeChat is paid. */
	public static void markPaid(String orderId) {
		Store s = Backend.store();
		synchronized (s) {
			JsonObject o = s.find("orders", "order_id", orderId);
			if (o == null || !"0".equals(str(o, "status")) || str(o, "prepay_id").isEmpty())
				throw new IllegalStateException("no unpaid order handed to WeChat: " + orderId);
			paid(o);
		}
	}

	/** Test/run hook for the store's review: the paid registration (by order_id) awaiting it ("0") passes ("1") or is refused ("2"). */
	public static void review(String orderId, boolean pass) {
		Store s = Backend.store();
		synchronized (s) {
			JsonObject o = s.find("orders", "order_id", orderId);
			if (o == null || !"0".equals(str(o, "verified"))) throw new IllegalStateException("no registration awaiting review: " + orderId);
			o.addProperty("verified", pass ? "1" : "2");
		}
	}

	/** goods_id -> the purchase form: the goods, the count limit (per order, within the stock left) and the red money usable. */
	static Object buy(Request r) {
		JsonObject u = Backend.store().requireUser(r);
		JsonObject g = item("goods", r.need("goods_id", "商品不存在"))[1];
		int left = onSale(g), limit = num(g, "number");
		JsonObject out = new JsonObject();
		for (String f : new String[]{"goods_id", "subject", "thumb", "price", "old_price", "transport_price", "address", "start_time", "end_time", "stock", "sold"})
			out.addProperty(f, str(g, f));
		out.addProperty("number", String.valueOf(limit > 0 ? Math.min(limit, left) : left));
		if (redUsable(g)) out.add("redmoney", Backend.GSON.toJsonTree(map("redmoney_most", fmt(money(str(g, "redmoney_most"))), "redmoney_own", fmt(redOwn(u)))));
		return out;
	}

	/** goods_id, number, true_name, userphone, address, user_remark, redmoney (1 to use) -> the new unpaid order. */
	static Object order(Request r) {
		JsonObject u = Backend.store().requireUser(r);
		JsonObject[] it = item("goods", r.need("goods_id", "商品不存在"));
		JsonObject g = it[1];
		int left = onSale(g), n = r.intP("number", 0), limit = num(g, "number");
		if (n < 1) throw new ApiError(0, "请选择正确的数量");
		if (limit > 0 && n > limit) throw new ApiError(0, "每单限购" + limit + "件");
		if (n > left) throw new ApiError(0, "库存不足，仅剩" + left + "件");
		String name = r.need("true_name", "请填写收货人姓名"), phone = phone(r), address = r.need("address", "请填写收货人详细地址");
		BigDecimal transport = money(str(g, "transport_price")), sum = money(str(g, "price")).multiply(BigDecimal.valueOf(n)).add(transport);
		JsonObject o = newOrder(u, "2", it, n, sum, red(r, g, u, n, sum), name, phone, address, r.p("user_remark"));
		o.addProperty("transport_price", fmt(transport));
		g.addProperty("sold", num(g, "sold") + n);
		return created(o);
	}

	/** activity_id, number, true_name, userphone, user_remark, redmoney -> the registration's order; a free one is done at once. */
	static Object join(Request r) {
		Store s = Backend.store();
		JsonObject u = s.requireUser(r);
		JsonObject[] it = item("activity", r.need("activity_id", "活动不存在"));
		JsonObject a = it[1];
		long now = System.currentTimeMillis() / 1000;
		if (now > FeedApi.secs(str(a, "end_time"))) throw new ApiError(0, "活动已结束");
		if (!str(a, "expire_time").isEmpty() && now > FeedApi.secs(str(a, "expire_time"))) throw new ApiError(0, "报名已截止");
		for (JsonObject o : s.table("orders"))
			if (str(o, "uid").equals(str(u, "uid")) && "1".equals(str(o, "type")) && str(o, "item_id").equals(str(a, "activity_id")) && !"-1".equals(str(o, "status")))
				throw new ApiError(0, "0".equals(str(o, "status")) ? "您有未付款的报名订单，请在我的订单中付款" : "您已报名该活动");
		int n = r.intP("number", 0), places = num(a, "number") - num(a, "applied_number");
		if (n < 1) throw new ApiError(0, "请选择正确的数量");
		if (places <= 0) throw new ApiError(0, "报名人数已满");
		if (n > places) throw new ApiError(0, "名额不足，仅剩" + places + "个名额");
		String name = r.need("true_name", "请填写姓名"), phone = phone(r);
		BigDecimal sum = money(str(a, "cost")).multiply(BigDecimal.valueOf(n));
		JsonObject o = newOrder(u, "1", it, n, sum, red(r, a, u, n, sum), name, phone, "", r.p("user_remark"));
		o.addProperty("transport_price", fmt(ZERO));
		a.addProperty("applied_number", num(a, "applied_number") + n);
		return created(o);
	}

	/** status (allpay, notpay, haspay), page -> the user's orders, newest first (OrderListVo). */
	static Object myOrder(Request r) {
		Store s = Backend.store();
		String uid = str(s.requireUser(r), "uid"), want = r.p("status");
		List<Object> rows = new ArrayList<>();
		for (JsonObject o : s.table("orders")) {
			String st = str(o, "status");
			if (str(o, "uid").equals(uid) && (want.equals("notpay") ? st.equals("0") : !want.equals("haspay") || isPaid(o)))
				rows.add(0, map("order_id", str(o, "order_id"), "title", str(o, "title"), "picture", str(o, "thumb"),
						"total_price", str(o, "total_price"), "status", st, "type", str(o, "type")));
		}
		return FeedApi.page(rows, r.intP("page", 1));
	}

	/** order_id -> WeChat's app pay parameters for the unpaid order, signed as WeChat checks them. */
	static Object unifiedOrder(Request r) throws Exception {
		JsonObject o = own(r, "order_id");
		if (!"0".equals(str(o, "status"))) throw new ApiError(0, "-1".equals(str(o, "status")) ? "订单已取消" : "订单已支付");
		Store s = Backend.store();
		// WeChat Pay issues a prepay_id only in answer to a unified order request, which this
		// method never sends; the id is made up here, so the order can be paid only through
		// markPaid.
		o.addProperty("prepay_id", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.randomHex(8));
		Map<String, String> p = new TreeMap<>();
		p.put("appid", APP_ID);
		p.put("partnerid", PARTNER_ID);
		p.put("prepayid", str(o, "prepay_id"));
		p.put("package", "Sign=WXPay");
		p.put("noncestr", s.randomHex(16));
		p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) b.append(e.getKey()).append('=').append(e.getValue()).append('&');
		StringBuilder sign = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b.append("key=").append(PAY_KEY).toString().getBytes("UTF-8")))
			sign.append(String.format("%02X", x));
		p.put("sign", sign.toString());
		return p;
	}

	/** order_id: an unpaid order is cancelled and its stock or places come back. */
	static Object cancelOrder(Request r) {
		JsonObject o = own(r, "order_id");
		if (!"0".equals(str(o, "status"))) throw new ApiError(0, "只能取消未付款的订单");
		o.addProperty("status", "-1");
		JsonObject e = item("1".equals(str(o, "type")) ? "activity" : "goods", str(o, "item_id"))[1];
		String f = "1".equals(str(o, "type")) ? "applied_number" : "sold";
		e.addProperty(f, Math.max(0, num(e, f) - num(o, "amount")));
		return Backend.Reply.ok("订单已取消", null);
	}

	/** order_id (the order's id): asks a refund of its unused codes; an order without any is refused. */
	static Object refund(Request r) {
		JsonObject o = own(r, "id");
		int n = 0;
		if (o.has("code")) for (JsonElement c : o.getAsJsonArray("code"))
			if ("0".equals(str(c.getAsJsonObject(), "status"))) {
				c.getAsJsonObject().addProperty("status", "2");
				n++;
			}
		if (n == 0) throw new ApiError(0, "该订单没有可退款的消费码，请与商家联系");
		o.addProperty("refund_time", System.currentTimeMillis() / 1000);
		return Backend.Reply.ok("退款申请已提交", null);
	}

	/** The user's coupons: no_expire (still valid) and is_expire (past their end date). */
	static Object coupons(Request r) {
		Store s = Backend.store();
		String uid = str(s.requireUser(r), "uid"), today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<Object> valid = new ArrayList<>(), expired = new ArrayList<>();
		for (JsonObject uc : s.table("user_coupons")) {
			JsonObject c = s.find("coupons", "id", str(uc, "coupon_id"));
			if (!str(uc, "uid").equals(uid) || c == null) continue;
			String end = str(c, "end_time");
			(end.compareTo(today) < 0 ? expired : valid).add(map("id", str(c, "id"), "title", str(c, "title"), "price", str(c, "price"), "end_time_str", end));
		}
		return map("no_expire", valid, "is_expire", expired);
	}

	// ---- orders

	private static JsonObject newOrder(JsonObject u, String type, JsonObject[] it, int n, BigDecimal sum, BigDecimal red,
			String name, String phone, String address, String remark) {
		Store s = Backend.store();
		JsonObject o = new JsonObject(), e = it[1];
		String id = s.nextId("orders", "id");
		boolean act = "1".equals(type);
		o.addProperty("id", id);
		o.addProperty("order_id", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", Long.parseLong(id) % 10000));
		o.addProperty("uid", str(u, "uid"));
		o.addProperty("type", type);
		o.addProperty("item_id", str(e, act ? "activity_id" : "goods_id"));
		o.addProperty("article_id", str(it[0], "id"));
		o.addProperty("title", str(e, act ? "title" : "subject"));
		o.addProperty("thumb", str(e, "thumb"));
		o.addProperty("amount", String.valueOf(n));
		o.addProperty("redmoney", fmt(red));
		o.addProperty("total_price", fmt(sum.subtract(red).max(ZERO)));
		o.addProperty("buyer", name);
		o.addProperty("tel", phone);
		o.addProperty("address", address);
		o.addProperty("user_remark", remark);
		o.addProperty("status", "0");
		o.addProperty("create_time", System.currentTimeMillis() / 1000);
		s.table("orders").add(o);
		return o;
	}

	/** A created order as the app reads it; one that costs nothing needs no payment and is done now. */
	private static Object created(JsonObject o) {
		if (money(str(o, "total_price")).signum() == 0) paid(o);
		return Backend.Reply.ok("下单成功", detail(o));
	}

	/** Payment done: red money spent (logged), one code per item or place, a registration awaiting the store's review. */
	private static void paid(JsonObject o) {
		Store s = Backend.store();
		boolean act = "1".equals(str(o, "type"));
		JsonObject u = s.user(str(o, "uid")), e = item(act ? "activity" : "goods", str(o, "item_id"))[1];
		BigDecimal red = money(str(o, "redmoney"));
		if (red.signum() > 0) {
			u.addProperty("redmoney", fmt(money(str(u, "redmoney")).subtract(red).max(ZERO)));
			MineApi.log(u, act ? "活动报名使用红包" : "购买商品使用红包", "", red, "2");
		}
		JsonArray codes = new JsonArray();
		for (int i = 0; i < num(o, "amount"); i++) {
			String c;
			do c = String.valueOf(Long.parseLong(s.randomHex(5), 16) % 9000000000L + 1000000000L); while (s.find("codes", "code", c) != null);
			JsonObject code = new JsonObject();
			code.addProperty("code", c);
			code.addProperty("expire_time", str(e, "end_time"));
			code.addProperty("status", "0");
			codes.add(code);
			s.table("codes").add(code);
		}
		o.add("code", codes);
		o.addProperty("status", "1");
		o.addProperty("pay_time", System.currentTimeMillis() / 1000);
		if (act) o.addProperty("verified", "0");
	}

	/** OrderDetailVo (also read as OrderVo): the order, what it is for, its store, delivery and its unused codes. */
	static Object detail(JsonObject o) {
		boolean act = "1".equals(str(o, "type"));
		JsonObject[] it = item(act ? "activity" : "goods", str(o, "item_id"));
		Map<String, Object> store = store(it[0]);
		List<Object> codes = new ArrayList<>();
		if (o.has("code")) for (JsonElement c : o.getAsJsonArray("code"))
			if ("0".equals(str(c.getAsJsonObject(), "status"))) codes.add(map("code", str(c.getAsJsonObject(), "code"), "expire_time", str(c.getAsJsonObject(), "expire_time")));
		return map("id", str(o, "id"), "order_id", str(o, "order_id"), "article_id", str(o, "article_id"),
				"amount", str(o, "amount"), "total_price", str(o, "total_price"), "transport_price", str(o, "transport_price"),
				"buyer", str(o, "buyer"), "tel", str(o, "tel"), "address", str(o, "address"), "confirm_date", date(num(o, "create_time")),
				"info", map("subject", str(o, "title"), "thumb", str(o, "thumb"), "title", str(o, "title"),
						"address", act ? str(it[1], "address") : "", "contact_phone", act ? store.get("tel") : ""),
				"store", store, "deliver_info", map("express_number", str(o, "express_number"), "express_company", str(o, "express_company"),
						"deliver_date", str(o, "deliver_date")), "code", codes);
	}

	/** Whether the order was paid (or needed no payment): neither unpaid ("0") nor cancelled ("-1"). */
	static boolean isPaid(JsonObject o) {
		String st = str(o, "status");
		return !st.equals("0") && !st.equals("-1");
	}

	/** The user's paid (or free) activity registrations, oldest first; none without a user. */
	static List<JsonObject> registrations(JsonObject u) {
		List<JsonObject> out = new ArrayList<>();
		if (u != null) for (JsonObject o : Backend.store().table("orders"))
			if (str(o, "uid").equals(str(u, "uid")) && "1".equals(str(o, "type")) && isPaid(o)) out.add(o);
		return out;
	}

	/** The order whose field (order_id, or id for refund) equals the order_id parameter, if it is the logged-in user's. */
	private static JsonObject own(Request r, String field) {
		Store s = Backend.store();
		JsonObject u = s.requireUser(r), o = s.find("orders", field, r.need("order_id", "订单不存在"));
		if (o == null || !str(o, "uid").equals(str(u, "uid"))) throw new ApiError(0, "订单不存在");
		return o;
	}

	// ---- goods and activities

	/** {article, goods or activity block} by the block's goods_id / activity_id. */
	static JsonObject[] item(String kind, String id) {
		for (JsonObject a : Backend.store().table("articles")) {
			JsonObject e = FeedApi.part(a, kind);
			if (e != null && id.equals(str(e, kind + "_id"))) return new JsonObject[]{a, e};
		}
		throw new ApiError(0, kind.equals("goods") ? "商品不存在" : "活动不存在");
	}

	/** The stock left of goods on sale now; a failure before the start, after the end, or sold out. */
	private static int onSale(JsonObject g) {
		long now = System.currentTimeMillis() / 1000;
		if (now < FeedApi.secs(str(g, "start_time"))) throw new ApiError(0, "抢购尚未开始");
		if (now > FeedApi.secs(str(g, "end_time"))) throw new ApiError(0, "抢购已结束");
		int left = num(g, "stock") - num(g, "sold");
		if (left <= 0) throw new ApiError(0, "商品已售罄");
		return left;
	}

	/** The article's store as StoreInfo. */
	static Map<String, Object> store(JsonObject article) {
		JsonObject st = Backend.store().find("stores", "id", str(article.getAsJsonObject("content"), "store_id"));
		return map("title", str(st, "name"), "tel", str(st, "tel"), "address", str(st, "address"));
	}

	private static boolean redUsable(JsonObject e) {
		return money(FeedApi.red(e)).signum() > 0;
	}

	/** The user's red money less what their unpaid orders already hold. */
	static BigDecimal redOwn(JsonObject u) {
		BigDecimal own = money(str(u, "redmoney"));
		for (JsonObject o : Backend.store().table("orders"))
			if (str(o, "uid").equals(str(u, "uid")) && "0".equals(str(o, "status"))) own = own.subtract(money(str(o, "redmoney")));
		return own.max(ZERO);
	}

	/** Red money used when asked: at most redmoney_most per item, what the user owns, and the sum. */
	private static BigDecimal red(Request r, JsonObject e, JsonObject u, int n, BigDecimal sum) {
		if (!"1".equals(r.p("redmoney")) || !redUsable(e)) return ZERO;
		return money(str(e, "redmoney_most")).multiply(BigDecimal.valueOf(n)).min(redOwn(u)).min(sum);
	}

	private static String phone(Request r) {
		String p = r.need("userphone", "请填写正确的手机号码");
		if (!p.matches("1\\d{10}")) throw new ApiError(0, "请填写正确的手机号码");
		return p;
	}

	// ---- values

	static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			return ZERO;
		}
	}

	static String fmt(BigDecimal b) {
		return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static int num(JsonObject o, String f) {
		try {
			return (int) Double.parseDouble(str(o, f));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}
}
