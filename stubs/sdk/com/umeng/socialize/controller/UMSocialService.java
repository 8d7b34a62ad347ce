// Stand-in for Umeng social's UMSocialService (com.umeng.socialize, an outside SDK no registry serves).
// directShare records what was shared and answers the listener with success (200).
// Test hooks: lastMedia (the platform) and lastContent (title, text, url, image) of the last share.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

    /** test hooks: the last share made */
    public static SHARE_MEDIA lastMedia;
    public static BaseShareContent lastContent;
    private BaseShareContent content;

    UMSocialService() {
    }

    public void setShareMedia(BaseShareContent content) {
        this.content = content;
    }

    public void directShare(Context context, SHARE_MEDIA media, SocializeListeners.SnsPostListener listener) {
        lastMedia = media;
        lastContent = content;
        if (listener != null) {
            listener.onStart();
            // Success is reported at once, and no app is opened. Umeng's directShare opens the
            // platform and reports its actual result later.
            listener.onComplete(media, 200, new SocializeEntity());
        }
    }
}
