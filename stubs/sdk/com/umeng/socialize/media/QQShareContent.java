// Stand-in for Umeng social's QQShareContent (com.umeng.socialize, an outside SDK no registry serves).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
