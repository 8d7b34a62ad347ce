// Stand-in for Baidu's BDLocationListener (com.baidu.location, the device location SDK; no registry serves it).
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
