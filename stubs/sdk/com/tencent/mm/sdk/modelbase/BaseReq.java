// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk, the WeChat app's SDK; no registry serves it).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    /** 2 share (SendMessageToWX), 5 pay (PayReq) */
    public abstract int getType();
}
