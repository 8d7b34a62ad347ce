// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk, the WeChat app's SDK; no registry serves it).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String transaction;

    /** 2 share (SendMessageToWX), 5 pay (PayResp) */
    public abstract int getType();
}
