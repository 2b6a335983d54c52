/*
 * Validation-code login in two requests. sendValidCode asks for a code for a login name.
 * loginByValidCode then sends the name, the code, a terminal id and a push client id, and returns
 * an Authorization through the callback. Both use the same encrypt-then-post flow through
 * JsonHttpClient, and only the first one logs its encrypted payload.
 */
package com.fentenix.pas.api;

import android.util.Log;

import com.fentenix.pas.api.callback.JsonHttpClient;
import com.fentenix.pas.api.callback.RequestEncryptor;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.Authorization;
import com.fentenix.pas.api.model.Validate;

import java.util.HashMap;
import java.util.Map;

public class UserApi {
    private static final String TAG = UserApi.class.getSimpleName();

    public void sendValidCode(String loginName, ResponseCallback<Validate> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginName", loginName);

        String encodeParams = new RequestEncryptor().encryptParams(params);
        Log.d(TAG, "encrypt request params: " + encodeParams);

        JsonHttpClient<Validate> request = new JsonHttpClient<Validate>(Validate.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/user/sendValidCode", encodeParams, callback);
    }

    /**
     * validCode is passed through unchecked, and all four values are encrypted together into a
     * single payload.
     */
    public void loginByValidCode(String loginName, String validCode, String terminalId, String geTuiCid,
                                 ResponseCallback<Authorization> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginName", loginName);
        params.put("validCode", validCode);
        params.put("terminalId", terminalId);
        params.put("geTuiCid", geTuiCid);

        String encodeParams = new RequestEncryptor().encryptParams(params);

        JsonHttpClient<Authorization> request = new JsonHttpClient<Authorization>(Authorization.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/user/loginByValidCode", encodeParams, callback);
    }

}
