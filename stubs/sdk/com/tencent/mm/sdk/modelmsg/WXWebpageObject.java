// Stand-in for the WeChat SDK's WXWebpageObject (com.tencent.mm.sdk, the WeChat app's SDK; no registry
// serves it): a shared link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
