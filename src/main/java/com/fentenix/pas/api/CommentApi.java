/*
 * Sends user feedback together with details of the device. All eight fields are encrypted into one
 * payload with RequestEncryptor, the payload is logged at debug level, and it is posted through a
 * JsonHttpClient whose BaseResponse result goes to the callback.
 */
package com.fentenix.pas.api;

import android.util.Log;

import com.fentenix.pas.api.callback.JsonHttpClient;
import com.fentenix.pas.api.callback.RequestEncryptor;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.BaseResponse;

import java.util.HashMap;
import java.util.Map;

public class CommentApi {
    private static final String TAG = CommentApi.class.getSimpleName();

    public void collectComment(String phoneModel, String osType, String osVersion, String ram, String cpu, String resolution,
                               String accountId, String comment, ResponseCallback<BaseResponse> callback) {
        // Every field is put into the map even when it is null, since HashMap allows null values.
        // How a null is then encoded is up to the encryptor.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phoneModel", phoneModel);
        params.put("osType", osType);
        params.put("osVersion", osVersion);
        params.put("ram", ram);
        params.put("cpu", cpu);
        params.put("resolution", resolution);
        params.put("accountId", accountId);
        params.put("comment", comment);

        String encodeParams = new RequestEncryptor().encryptParams(params);
        Log.d(TAG, "encodeParams: " + encodeParams);

        JsonHttpClient<BaseResponse> request = new JsonHttpClient<BaseResponse>(BaseResponse.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/comment/collectComment", encodeParams, callback);
    }

}
