// Stand-in for Baidu's LocationClientOption (com.baidu.location, the device location SDK; no registry
// serves it): the options are kept but change nothing here.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /**
         * The only mode kept here; Baidu's LocationMode also has Battery_Saving and
         * Device_Sensors.
         */
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
