// Stand-in for the Baidu map SDK's SDKInitializer: sets up the one android.location.Geocoder
// that the stand-in location and search services ask (LocationClient for the city, PoiSearch
// for places), so a host such as Robolectric can feed that geocoder its answers.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class SDKInitializer {
    private static Geocoder geocoder;

    public static void initialize(Context context) {
        geocoder = new Geocoder(context.getApplicationContext());
    }

    /** The geocoder of the map services; null before initialize(). */
    public static Geocoder getGeocoder() {
        return geocoder;
    }
}
