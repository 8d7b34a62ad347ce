// Stand-in for Umeng's UmengUpdateListener (com.umeng.update, an outside SDK no registry serves).
package com.umeng.update;

public interface UmengUpdateListener {

    /** status: 0 a newer version, 1 no update, 2 no wifi, 3 timeout */
    void onUpdateReturned(int status, UpdateResponse response);
}
