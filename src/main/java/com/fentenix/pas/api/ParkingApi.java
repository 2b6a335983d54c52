/*
 * Parking lot lookups, either near a coordinate within a city or by a single lot id. Both calls
 * encrypt their parameters with RequestEncryptor and post the payload through a JsonHttpClient
 * that parses a ParkingList or a ParkingDetail for the callback.
 */
package com.fentenix.pas.api;

import android.text.TextUtils;

import com.fentenix.pas.api.callback.JsonHttpClient;
import com.fentenix.pas.api.callback.RequestEncryptor;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.ParkingDetail;
import com.fentenix.pas.api.model.ParkingList;

import java.util.HashMap;
import java.util.Map;

public class ParkingApi {

    public void getParkingByLocation(double longitude, double latitude, String cityName, ResponseCallback<ParkingList> callback) {
        // The map is Object-valued because the coordinates are doubles. They are boxed to Double,
        // so 116.4 and 39.9 go in as Double objects before encryption.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("cityName", cityName);

        String encodeParams = new RequestEncryptor().encryptParams(params);

        JsonHttpClient<ParkingList> request = new JsonHttpClient<ParkingList>(ParkingList.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/parking/getLocationPark", encodeParams, callback);
    }

    public void getParkDetail(String accountId, String parkingId, ResponseCallback<ParkingDetail> callback) {
        Map<String, String> params = new HashMap<String, String>();
        // TextUtils.isEmpty is true for both null and "", so a caller without an account id leaves
        // the accountId key out entirely rather than sending an empty value.
        if(!TextUtils.isEmpty(accountId))
            params.put("accountId", accountId);
        params.put("parkingId", parkingId);

        String encodeParams = new RequestEncryptor().encryptParams(params);

        JsonHttpClient<ParkingDetail> request = new JsonHttpClient<ParkingDetail>(ParkingDetail.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/parking/getParkDetail", encodeParams, callback);
    }

}
