/*
 * Shows one unpaid order and lets the user either pay for it or cancel it. doBusiness reads the
 * order, fills the views and registers with EventBus. A free activity registration leaves the page
 * at once. Both buttons go through post, which shows a dialog and sends the order id with the
 * session through the shared Volley queue. Each reply is parsed into RespVo: on success the
 * listener acts, and otherwise it toasts the server message unless vo.isFailed_10 returns true.
 * onDestroy unregisters, so the subscription ends with the page.
 */
package com.hx100.fishing.activity;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.BitmapCache;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.pritaren.commonjar.xutils.view.annotation.event.OnClick;
import com.hx100.fishing.R;
import com.hx100.fishing.constants.UrlConstants;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.OrderVo;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.TitleBar;
import com.hx100.fishing.widget.WeixinShareManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 订单支付：显示未付款的订单，用微信支付或取消订单。extra "0" 是 OrderVo，活动报名时 extra "1" 是
 * "FROM_ACT_TO_ORDER"。微信的结果到 wxapi.WXPayEntryActivity，它读取 UrlConstants.TEMP_ORDER_ID 下保存的
 * 订单号，并发送 FinishEvent 关闭本页。
 */
public class OrderActivity extends BaseActivity {
	@ViewInject(R.id.iv_image)
	private NetworkImageView iv_image;
	@ViewInject(R.id.tv_subject)
	private TextView tv_subject;
	@ViewInject(R.id.tv_orderid)
	private TextView tv_orderid;
	@ViewInject(R.id.tv_count)
	private TextView tv_count;
	@ViewInject(R.id.tv_sumcost_cost)
	private TextView tv_sumcost_cost;

	/**
	 * Set in doBusiness; post and pay read its id, so both buttons depend on doBusiness having run
	 * first.
	 */
	private OrderVo order;
	/**
	 * Assigned only after the free-order check, so it is never needed on the path that finishes
	 * early.
	 */
	private RequestQueue mQueue;
	/**
	 * Always shows two decimals and at least one integer digit: 12.5 becomes "12.50", 3 becomes
	 * "3.00", 0.456 becomes "0.46".
	 */
	private DecimalFormat fnum = new DecimalFormat("####0.00");

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_order;
	}

	@Override
	public void doBusiness() {
		// Registered first so a FinishEvent can reach onEventMainThread. On the early-exit path,
		// finish() still ends in onDestroy, which unregisters.
		EventBus.getDefault().register(this);
		order = (OrderVo) getVo("0");
		// Calling equals on the constant makes a missing extra (null) count as false rather than
		// throwing.
		boolean fromAct = JoinActivity.FROM_ACT_TO_ORDER.equals(getVo("1"));
		// A registration that costs nothing needs no payment: it goes straight on to my activities.
		if (fromAct && Float.parseFloat(order.getTotal_price()) == 0) {
			skip(MyActListActivity.class, "FROM_ORDER");
			finish();
			return;
		}
		// Only the title depends on fromAct; the rest of the page is the same for both callers.
		new TitleBar(activity).setTitle(fromAct ? "报名订单" : "确认订单").back();
		mQueue = BaseApplication.getRequestQueue(activity);
		iv_image.setDefaultImageResId(R.drawable.ic_default_loading);
		iv_image.setErrorImageResId(R.drawable.ic_default_loading);
		iv_image.setImageUrl(SimpleUtils.getUrl(order.getInfo().getThumb()), new ImageLoader(mQueue, BitmapCache.getInstance()));
		tv_subject.setText(order.getInfo().getSubject());
		tv_orderid.setText(order.getOrder_id());
		tv_count.setText(order.getAmount());
		// The total goes through the same two-decimal format. The result is parsed as HTML, so the
		// price template may carry markup.
		tv_sumcost_cost.setText(Html.fromHtml(String.format(getTextRes(R.string.price),
				fnum.format(Float.parseFloat(order.getTotal_price())))));
	}

	/**
	 * Asks the server for WeChat's pay parameters (appid, partnerid, prepayid, noncestr, timestamp,
	 * package, sign in data) and hands them to WeChat.
	 */
	@OnClick(R.id.btn_pay)
	void pay(View v) {
		post(UrlConstants.WX_PAY, new RespListener(activity) {
			@Override
			public void getResp(JSONObject obj) {
				RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
				if (vo.isSucceed()) {
					JSONObject data = obj.optJSONObject("data");
					PayReq payReq = new PayReq();
					payReq.appId = data.optString("appid");
					payReq.partnerId = data.optString("partnerid");
					payReq.prepayId = data.optString("prepayid");
					payReq.nonceStr = data.optString("noncestr");
					payReq.timeStamp = data.optString("timestamp");
					payReq.packageValue = data.optString("package");
					payReq.sign = data.optString("sign");
					// Saved before sendReq because the payment answer is handled outside this
					// page, which may be finished by then.
					SimpleUtils.getSpUtil(activity).setValue(UrlConstants.TEMP_ORDER_ID, order.getOrder_id());
					IWXAPI api = WXAPIFactory.createWXAPI(activity, WeixinShareManager.weixinAppId);
					// The app id is registered before the request is sent, using the same id the
					// API object was created with.
					api.registerApp(WeixinShareManager.weixinAppId);
					api.sendReq(payReq);
				} else if (!vo.isFailed_10(activity)) {
					toast(vo.getMessage());
				}
			}
		});
	}

	/** Cancels the order; the order lists reload on CancelOrderOk. */
	@OnClick(R.id.btn_cancel)
	void cancel(View v) {
		post(UrlConstants.CANCLE_ORDER, new RespListener(activity) {
			@Override
			public void getResp(JSONObject obj) {
				RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
				if (vo.isSucceed()) {
					// Posted before finish() so that subscribers can reload their lists while this
					// page closes.
					CancelOrderOk ok = new CancelOrderOk();
					ok.setOk("ok");
					EventBus.getDefault().post(ok);
					toast("订单已取消");
					finish();
				} else if (!vo.isFailed_10(activity)) {
					toast(vo.getMessage());
				}
			}
		});
	}

	/** Posts the order's id (with the session) to url. */
	private void post(String url, RespListener listener) {
		showDialog();
		PostParams params = new PostParams();
		params.put("order_id", order.getOrder_id());
		// SimpleUtils.bindSidToken adds the session fields to the single order_id parameter, so
		// the server can tie the order to the user.
		mQueue.add(new PostRequest(activity, SimpleUtils.bindSidToken(activity, params), url, listener));
		mQueue.start();
	}

	/** Posted by WXPayEntryActivity once WeChat has answered. */
	public void onEventMainThread(FinishEvent event) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Carries no data; subscribers react to its type alone.
	 */
	public static class FinishEvent {
	}

	/** Posted when an order was cancelled or paid ("ok"): the order lists reload. */
	public static class CancelOrderOk {
		/**
		 * Only the value "ok" is ever set in this file.
		 */
		private String ok;

		public String getOk() {
			return ok;
		}

		public void setOk(String ok) {
			this.ok = ok;
		}
	}
}
