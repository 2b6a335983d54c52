// Stand-in for the Baidu location SDK's LocationClientOption: how LocationClient takes fixes.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    int scanSpan;
    boolean needAddress;

    /** On: the GPS provider is asked as well as the network and passive ones. */
    public void setOpenGps(boolean on) {
        openGps = on;
    }

    /** The stand-in map and device both use Android's own coordinates, so no conversion is made. */
    public void setCoorType(String type) {
    }

    /** Milliseconds between fixes; below 1000 a single fix is taken. */
    public void setScanSpan(int millis) {
        scanSpan = millis;
    }

    /** Fixes carry no heading here (the app takes it from its own sensor). */
    public void setNeedDeviceDirect(boolean on) {
    }

    /** On: each fix carries its city, looked up with Android's Geocoder. */
    public void setIsNeedAddress(boolean on) {
        needAddress = on;
    }
}
