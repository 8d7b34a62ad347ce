// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk, the WeChat app's SDK; no registry serves it).
// Test hook: setNextPaymentResult(errCode) sets the answer to the next payment only (default -2, unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    static Integer nextPaymentResult;

    /**
     * appId is ignored here, unlike the WeChat SDK, which binds the API object to it.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI(context);
    }

    /** test/run hook: the next payment is answered with errCode (0 paid, -1 failed, -2 cancelled); later ones with -2 again */
    public static void setNextPaymentResult(int errCode) {
        nextPaymentResult = errCode;
    }

    static int takePaymentResult() {
        int result = nextPaymentResult != null ? nextPaymentResult : BaseResp.ErrCode.ERR_USER_CANCEL;
        nextPaymentResult = null;
        return result;
    }
}
