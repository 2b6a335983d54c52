/*
 * Queries a user's cash account balance. It encrypts the login name and recharge type, logs the
 * encrypted payload, and posts it with a JsonHttpClient that parses the reply into a Balance for
 * the callback.
 */
package com.fentenix.pas.api;

import android.util.Log;

import com.fentenix.pas.api.callback.JsonHttpClient;
import com.fentenix.pas.api.callback.RequestEncryptor;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.Balance;

import java.util.HashMap;
import java.util.Map;

public class CashAccountApi {
    private static final String TAG = CashAccountApi.class.getSimpleName();

    public void queryBalance(String loginName, String rechargeType, ResponseCallback<Balance> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginName", loginName);
        // Uses the same "rechargeType" key that RechargeApi.payBalance sends.
        params.put("rechargeType", rechargeType);

        String encodeParams = new RequestEncryptor().encryptParams(params);
        Log.d(TAG, "encodeParams: " + encodeParams);

        JsonHttpClient<Balance> request = new JsonHttpClient<Balance>(Balance.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/cashAccount/queryCashAccountBalance", encodeParams, callback);
    }

}
