// Stand-in for Umeng social's UMQQSsoHandler (com.umeng.socialize, an outside SDK no registry serves): the QQ
// sign-on handler; adding it does nothing here.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }

    public void addToSocialSDK() {
    }
}
