// Stand-in for Umeng social's share content base (com.umeng.socialize, an outside SDK no registry serves):
// what one share carries; the fields are public so tests can read them.
package com.umeng.socialize.media;

public class BaseShareContent {

    public String title;
    public String text;
    public String url;
    public UMImage image;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String text) {
        this.text = text;
    }

    public void setShareImage(UMImage image) {
        this.image = image;
    }

    public void setTargetUrl(String url) {
        this.url = url;
    }
}
