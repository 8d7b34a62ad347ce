// Stand-in for Baidu's BDLocation (com.baidu.location, the device location SDK; no registry serves it):
// one located position with its address. Runs and tests make one for LocationClient.setLocation.
package com.baidu.location;

public class BDLocation {

    private final double latitude, longitude;
    private final String province, city, district;

    /**
     * Baidu's BDLocation has no such constructor; the SDK fills its fields itself.
     */
    public BDLocation(double latitude, double longitude, String province, String city, String district) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
