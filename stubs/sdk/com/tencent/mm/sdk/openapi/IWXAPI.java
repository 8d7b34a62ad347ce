// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk, the WeChat app's SDK; no registry serves it).
// sendReq answers the way WeChat does: it starts the app's <package>.wxapi.WXEntryActivity (share) or
// <package>.wxapi.WXPayEntryActivity (pay) with the answer as extras, which handleIntent turns back into
// a BaseResp. A share is answered 0 (ok); a payment -2 (cancelled, unpaid) unless
// WXAPIFactory.setNextPaymentResult set otherwise. Test hook: lastReq holds the last request sent.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * IWXAPI is a class here. In the WeChat SDK it is an interface, and WXAPIFactory.createWXAPI
 * returns an implementation of it.
 */
public class IWXAPI {

    /** test hook: the last request handed to sendReq (SendMessageToWX.Req or PayReq) */
    public static BaseReq lastReq;

    private static final String TYPE = "_wxapi_command_type", CODE = "_wxapi_baseresp_errcode",
            TRANSACTION = "_wxapi_baseresp_transaction";
    private final Context context;

    IWXAPI(Context context) {
        this.context = context;
    }

    public boolean registerApp(String appId) {
        return true;
    }

    public boolean sendReq(BaseReq req) {
        lastReq = req;
        boolean pay = req.getType() == 5;
        String pkg = context.getPackageName();
        Intent intent = new Intent().setComponent(new ComponentName(pkg, pkg + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity")));
        intent.putExtra(TYPE, req.getType());
        intent.putExtra(CODE, pay ? WXAPIFactory.takePaymentResult() : BaseResp.ErrCode.ERR_OK);
        intent.putExtra(TRANSACTION, req.transaction);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** reads WeChat's answer from the intent and hands it to the handler; false when the intent carries none */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(TYPE)) return false;
        BaseResp resp = intent.getIntExtra(TYPE, 0) == 5 ? new PayResp() : new SendMessageToWX.Resp();
        resp.errCode = intent.getIntExtra(CODE, 0);
        resp.transaction = intent.getStringExtra(TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
