/*
 * Requests for promotional activity data and advertisement images. Each method puts its fields in
 * a string map, turns the map into one payload with RequestEncryptor, and posts that payload with
 * a JsonHttpClient typed to the expected model. Results come back only through the callback. No
 * state is kept between calls.
 */
package com.fentenix.pas.api;

import com.fentenix.pas.api.callback.JsonHttpClient;
import com.fentenix.pas.api.callback.RequestEncryptor;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.ADimgList;
import com.fentenix.pas.api.model.ActDetail;
import com.fentenix.pas.api.model.ActList;

import java.util.HashMap;
import java.util.Map;

public class ActivityApi {

    public void getActivityDetail(String activityId, ResponseCallback<ActDetail> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", activityId);

        // A new encryptor is made on each call. Only the encrypted form of the map is sent, never
        // the plain fields.
        String encodeParams = new RequestEncryptor().encryptParams(params);

        // The class token tells the client which model to parse the JSON reply into.
        JsonHttpClient<ActDetail> request = new JsonHttpClient<ActDetail>(ActDetail.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/activity/detailAcitity", encodeParams, callback);
    }

    public void getActivityList(String osType, String pageNum, ResponseCallback<ActList> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("osType", osType);
        // The page number is sent as a string, exactly as the caller formatted it.
        params.put("pageNum", pageNum);

        String encodeParams = new RequestEncryptor().encryptParams(params);

        JsonHttpClient<ActList> request = new JsonHttpClient<ActList>(ActList.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/activity/listAcitity", encodeParams, callback);
    }

    public void getAdImages(String osType, ResponseCallback<ADimgList> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("osType", osType);

        String encodeParams = new RequestEncryptor().encryptParams(params);

        JsonHttpClient<ADimgList> request = new JsonHttpClient<ADimgList>(ADimgList.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/user/getAdvertisementImg", encodeParams, callback);
    }

}
