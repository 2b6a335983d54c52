// Stand-in for the Baidu search SDK's PoiInfo: one place found; location is null when the
// geocoder gave no coordinates.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public LatLng location;
}
