// Stand-in for Baidu's LocationClient (com.baidu.location, the device location SDK; no registry serves it).
// The "device" position is the one the run or test sets with the static LocationClient.setLocation(BDLocation)
// (null: none). start() hands it to the registered listeners on the main thread, as the device would, or
// reports nothing while none is set.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static BDLocation location;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    /** run/test hook: the position the device reports from now on (null: none) */
    public static void setLocation(BDLocation deviceLocation) {
        location = deviceLocation;
    }

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The option is ignored, unlike in Baidu's client, which applies it; so start() reports once,
     * whatever scan interval the option sets.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        final BDLocation current = location;
        if (current == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
                    if (started) listener.onReceiveLocation(current);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
