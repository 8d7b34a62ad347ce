// Stand-in for Umeng social's UMServiceFactory (com.umeng.socialize, an outside SDK no registry serves).
package com.umeng.socialize.controller;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
