// Stand-in for Umeng social's QZoneSsoHandler (com.umeng.socialize, an outside SDK no registry serves): the QQ
// sign-on handler; adding it does nothing here.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }

    public void addToSocialSDK() {
    }
}
