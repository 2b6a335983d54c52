/*
 * Fetches the available payment methods for a platform type and version. Unlike the other
 * requests, it posts plain form parameters through postParams with no encryption step.
 */
package com.fentenix.pas.api;

import com.fentenix.pas.api.callback.JsonHttpClient;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.PayMethodResp;

import java.util.HashMap;
import java.util.Map;

public class PayMethodApi {

	public void getPayMethods(Integer platType, Integer version, ResponseCallback<PayMethodResp> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Both values are boxed Integers and are passed through as given, including null.
		params.put("platType", platType);
		params.put("version", version);
		// 此接口参数不加密
		JsonHttpClient<PayMethodResp> request = new JsonHttpClient<PayMethodResp>(PayMethodResp.class);
		request.postParams("http://o2o.example:8986/o2o-server/verify/online/payment/getPayMethodList", params, callback);
	}

}
