/*
 * Starts a cash account top-up. It encrypts the login name, amount, payment method and recharge
 * type, logs the encrypted payload, and posts it with a JsonHttpClient that parses an OrderInfo
 * for the callback.
 */
package com.fentenix.pas.api;

import android.util.Log;

import com.fentenix.pas.api.callback.JsonHttpClient;
import com.fentenix.pas.api.callback.RequestEncryptor;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.OrderInfo;

import java.util.HashMap;
import java.util.Map;

public class RechargeApi {
    private static final String TAG = RechargeApi.class.getSimpleName();

    public void payBalance(String loginName, String amount, String payMethodId, String rechargeType,
                           ResponseCallback<OrderInfo> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginName", loginName);
        params.put("rechargeType", rechargeType);
        params.put("payMethodId", payMethodId);
        // HashMap has no defined iteration order, so the key order inside the encrypted payload
        // does not follow the order of these puts.
        params.put("amount", amount);

        String encodeParams = new RequestEncryptor().encryptParams(params);
        Log.d(TAG, "encodeParams: " + encodeParams);

        JsonHttpClient<OrderInfo> request = new JsonHttpClient<OrderInfo>(OrderInfo.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/cashAccount/payCashAccountBalanceNew", encodeParams, callback);
    }

}
