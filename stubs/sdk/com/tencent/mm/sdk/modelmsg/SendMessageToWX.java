// Stand-in for the WeChat SDK's SendMessageToWX (com.tencent.mm.sdk, the WeChat app's SDK; no registry
// serves it): the share request and its answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        /** a chat with a friend */
        public static final int WXSceneSession = 0;
        /** the friends' timeline (朋友圈) */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 2;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return 2;
        }
    }
}
