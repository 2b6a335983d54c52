/*
 * Requests for managing a user's cars and for listing monthly options by plate number. Every
 * method encrypts its string parameters with RequestEncryptor, logs the encrypted payload at debug
 * level under TAG, and posts it through a JsonHttpClient typed to the response model. Results
 * arrive only through the callback. Deleting and adding a car both parse the reply into the
 * generic BaseResponse.
 */
package com.fentenix.pas.api;

import android.util.Log;

import com.fentenix.pas.api.callback.JsonHttpClient;
import com.fentenix.pas.api.callback.RequestEncryptor;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.BaseResponse;
import com.fentenix.pas.api.model.CarList;
import com.fentenix.pas.api.model.MonthlyList;

import java.util.HashMap;
import java.util.Map;

public class CarApi {
    private static final String TAG = CarApi.class.getSimpleName();

    public void getCarList(String loginName, ResponseCallback<CarList> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginName", loginName);

        String encodeParams = new RequestEncryptor().encryptParams(params);
        // Only the encrypted payload is logged; the plain map never is.
        Log.d(TAG, "encodeParams: " + encodeParams);

        JsonHttpClient<CarList> request = new JsonHttpClient<CarList>(CarList.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/myCar/getCarList", encodeParams, callback);
    }

    public void deleteCar(String loginName, String carNumId, ResponseCallback<BaseResponse> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginName", loginName);
        params.put("carNumId", carNumId);

        String encodeParams = new RequestEncryptor().encryptParams(params);
        Log.d(TAG, "encodeParams: " + encodeParams);

        JsonHttpClient<BaseResponse> request = new JsonHttpClient<BaseResponse>(BaseResponse.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/myCar/deleteCar", encodeParams, callback);
    }

    /**
     * Sends the plate number with only the last four engine-number characters and the last six VIN
     * characters. No length check is done here.
     */
    public void addCar(String loginName, String carNum, String engineNumLast4, String vinLast6,
                       ResponseCallback<BaseResponse> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginName", loginName);
        params.put("carNum", carNum);
        params.put("engineNumLast4", engineNumLast4);
        params.put("vinLast6", vinLast6);

        String encodeParams = new RequestEncryptor().encryptParams(params);
        Log.d(TAG, "encodeParams: " + encodeParams);

        JsonHttpClient<BaseResponse> request = new JsonHttpClient<BaseResponse>(BaseResponse.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/myCar/addCar", encodeParams, callback);
    }

    /**
     * Unlike the other calls in this class, this request is keyed by plate number alone and sends
     * no login name.
     */
    public void listMonthly(String carNum, ResponseCallback<MonthlyList> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("carNum", carNum);

        String encodeParams = new RequestEncryptor().encryptParams(params);
        Log.d(TAG, "encodeParams: " + encodeParams);

        JsonHttpClient<MonthlyList> request = new JsonHttpClient<MonthlyList>(MonthlyList.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/myCar/listMonthly", encodeParams, callback);
    }

}
