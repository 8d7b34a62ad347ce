// Stand-in for Umeng social's SocializeEntity (com.umeng.socialize, an outside SDK no registry serves):
// handed to share listeners; it carries nothing here.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
