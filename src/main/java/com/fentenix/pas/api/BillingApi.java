/*
 * Bill queries for a user: the latest bill, a filtered list and one bill's detail. Each call
 * encrypts its parameters with RequestEncryptor and posts them through a JsonHttpClient typed to
 * the matching billing model. getBillList alone uses an Object-valued map because it mixes strings
 * with an int and a long.
 */
package com.fentenix.pas.api;

import com.fentenix.pas.api.callback.JsonHttpClient;
import com.fentenix.pas.api.callback.RequestEncryptor;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.BillingDetail;
import com.fentenix.pas.api.model.BillingInfo;
import com.fentenix.pas.api.model.BillingList;

import java.util.HashMap;
import java.util.Map;

public class BillingApi {

    public void getLastBill(String loginName, ResponseCallback<BillingInfo> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginName", loginName);

        String encodeParams = new RequestEncryptor().encryptParams(params);

        JsonHttpClient<BillingInfo> request = new JsonHttpClient<BillingInfo>(BillingInfo.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/bill/getLastBill", encodeParams, callback);
    }

    /**
     * encryptParams receives a Map of Object here, so type is boxed to Integer and createTime to
     * Long before encryption. For example, type 1 and createTime 0 go in as the objects 1 and 0L.
     */
    public void getBillList(String loginName, String carNum, int type, String id, long createTime,
                            ResponseCallback<BillingList> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("loginName", loginName);
        params.put("carNum", carNum);
        params.put("type", type);
        params.put("id", id);
        params.put("createTime", createTime);

        String encodeParams = new RequestEncryptor().encryptParams(params);

        JsonHttpClient<BillingList> request = new JsonHttpClient<BillingList>(BillingList.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/bill/getBillList", encodeParams, callback);
    }

    public void getBillDetail(String loginName, String billId, ResponseCallback<BillingDetail> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginName", loginName);
        // The bill id goes out under the key "id", not "billId".
        params.put("id", billId);

        String encodeParams = new RequestEncryptor().encryptParams(params);

        JsonHttpClient<BillingDetail> request = new JsonHttpClient<BillingDetail>(BillingDetail.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/bill/getBillDetail", encodeParams, callback);
    }

}
