// Stand-in for Umeng's UmengUpdateAgent (com.umeng.update, an outside SDK no registry serves). No newer
// version is published here: every check answers the listener 1 (no update) with no response.
// Test hook: calls lists each check made ("update" or "forceUpdate").
package com.umeng.update;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UmengUpdateAgent {

    /** test hook: the checks made, in order */
    public static final List<String> calls = new ArrayList<String>();
    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** the automatic check at start */
    public static void update(Context context) {
        check("update");
    }

    /** the check the user asked for */
    public static void forceUpdate(Context context) {
        check("forceUpdate");
    }

    private static void check(String call) {
        calls.add(call);
        // The listener is called at once, inside update or forceUpdate. Umeng's agent answers only
        // after its network check.
        if (listener != null) listener.onUpdateReturned(1, null);
    }
}
