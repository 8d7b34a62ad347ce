// Stand-in for Umeng social's QZoneShareContent (com.umeng.socialize, an outside SDK no registry serves).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
