// Stand-in for the Baidu search SDK's PoiDetailResult: the details of one place. The app asks
// for no details, so the stand-in PoiSearch never sends one.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
