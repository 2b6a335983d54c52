// Stand-in for the Baidu search SDK's PoiSearch: a city search answered by the map services'
// android.location.Geocoder (SDKInitializer) from getFromLocationName; the answer reaches the
// listener on the main thread.
package com.baidu.mapapi.search.poi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Drops the listener: answers still on their way reach no one. */
    public void destroy() {
        listener = null;
    }

    public void searchInCity(PoiCitySearchOption option) {
        final Geocoder geocoder = SDKInitializer.getGeocoder();
        // City and keyword reach the geocoder as one free-text query. Unlike Baidu's city search,
        // nothing here keeps the places found inside that city.
        final String query = option.city + " " + option.keyword;
        final int max = option.pageCapacity;
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(query, max, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    answer(found);
                }

                @Override
                public void onError(String message) {
                    answer(null);
                }
            });
        } else {
            new Thread(() -> {
                List<Address> found;
                try {
                    found = geocoder.getFromLocationName(query, max);
                } catch (Exception e) {
                    found = null;
                }
                answer(found);
            }).start();
        }
    }

    /** found: the places, or null when the geocoder failed. */
    private void answer(List<Address> found) {
        final PoiResult result;
        if (found == null) {
            result = new PoiResult(SearchResult.ERRORNO.NETWORK_ERROR, null);
        } else if (found.isEmpty()) {
            result = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            List<PoiInfo> pois = new ArrayList<PoiInfo>();
            for (Address address : found) {
                PoiInfo poi = new PoiInfo();
                poi.name = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
                if (address.hasLatitude() && address.hasLongitude()) {
                    poi.location = new LatLng(address.getLatitude(), address.getLongitude());
                }
                pois.add(poi);
            }
            result = new PoiResult(SearchResult.ERRORNO.NO_ERROR, pois);
        }
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
    }
}
