/*
 * Bank card and online payment requests for a user identified by login name. Listing cards,
 * removing a card and paying an order all follow the same steps: build a string map, encrypt it
 * with RequestEncryptor, and post it through a JsonHttpClient bound to the response model. They
 * differ only in fields, endpoint and response type, and each reports back asynchronously through
 * the callback.
 */
package com.fentenix.pas.api;

import com.fentenix.pas.api.callback.JsonHttpClient;
import com.fentenix.pas.api.callback.RequestEncryptor;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.BankCardList;
import com.fentenix.pas.api.model.BaseResponse;
import com.fentenix.pas.api.model.PayOrder;

import java.util.HashMap;
import java.util.Map;

public class BankCardApi {

    public void getBankCards(String loginName, ResponseCallback<BankCardList> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginName", loginName);

        String encodeParams = new RequestEncryptor().encryptParams(params);

        JsonHttpClient<BankCardList> request = new JsonHttpClient<BankCardList>(BankCardList.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/bankCard/getUserCardList", encodeParams, callback);
    }

    /**
     * The reply is parsed as the generic BaseResponse, the same model that other change requests
     * such as deleting a car use.
     */
    public void removeBankCard(String loginName, String bindId, ResponseCallback<BaseResponse> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginName", loginName);
        params.put("bindId", bindId);

        String encodeParams = new RequestEncryptor().encryptParams(params);

        JsonHttpClient<BaseResponse> request = new JsonHttpClient<BaseResponse>(BaseResponse.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/bankCard/removeCard", encodeParams, callback);
    }

    /**
     * Every payment value, including payPrice, is sent as a string exactly as the caller formatted
     * it. Nothing here validates or converts the amount.
     */
    public void payOrder(String goodId, String loginName, String businessType, String payMethodId,
                         String payPrice, ResponseCallback<PayOrder> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("goodId", goodId);
        params.put("loginName", loginName);
        params.put("businessType", businessType);
        params.put("payMethodId", payMethodId);
        params.put("payPrice", payPrice);

        String encodeParams = new RequestEncryptor().encryptParams(params);

        JsonHttpClient<PayOrder> request = new JsonHttpClient<PayOrder>(PayOrder.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/online/payment/payOrder", encodeParams, callback);
    }

}
