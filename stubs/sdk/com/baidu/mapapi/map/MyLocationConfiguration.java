// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the my-location point is drawn.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    final BitmapDescriptor customMarker;

    /** NORMAL: the point is drawn where the device is; the map does not follow it. */
    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.customMarker = customMarker;
    }
}
