/*
 * Receives the WeChat SDK's payment result and sends the user on. doBusiness creates the API
 * object and gives it the launching intent, and onNewIntent does the same for later intents, so
 * onResp runs for each response. The order id saved in preferences as temp_order_id is handed to
 * skip for PayResultActivity with a true or false flag, then removed.
 */
package com.hx100.fishing.wxapi;

import android.content.Intent;

import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.utils.SpUtil;
import com.hx100.fishing.R;
import com.hx100.fishing.activity.OrderActivity;
import com.hx100.fishing.activity.PayResultActivity;
import com.hx100.fishing.widget.WeixinShareManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI api;
    @Override
    public void doBusiness() {
    	api = WXAPIFactory.createWXAPI(this, WeixinShareManager.weixinAppId);
    	api.handleIntent(getIntent(), this);
    }

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_wxpay_result;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == 5) {// 微信支付回调
			SpUtil sp = new SpUtil(activity,"fishing_sp");
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {//支付成功
				skip(PayResultActivity.class,true,sp.getStringValue("temp_order_id"));
				sp.remove("temp_order_id");
			} else if (resp.errCode == -1) {//支付失败
				skip(PayResultActivity.class,false,sp.getStringValue("temp_order_id"));
				sp.remove("temp_order_id");
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {//取消支付
				sp.remove("temp_order_id");
				toast("取消了支付");
			}
		}
		// Runs for every response, whatever its type or code: an event tells the order screen to
		// close and this activity finishes. Codes other than the three handled leave temp_order_id
		// stored.
		OrderActivity.FinishEvent event = new OrderActivity.FinishEvent();
		EventBus.getDefault().post(event);
		finish();
	}
}
