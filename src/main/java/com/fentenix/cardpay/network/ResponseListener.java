/*
 * Callback that receives either the decrypted response JSON or an error JSON.
 */
package com.fentenix.cardpay.network;

import org.json.JSONObject;

public interface ResponseListener {
	public void onSuccess(JSONObject response);
	public void onFailure(JSONObject error);
}
