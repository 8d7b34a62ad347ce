// Stand-in for Umeng social's SHARE_MEDIA (com.umeng.socialize, an outside SDK no registry serves).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE
}
