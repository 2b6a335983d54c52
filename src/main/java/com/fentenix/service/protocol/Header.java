package com.fentenix.service.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The head of a statistics report: which app sends it, and when.
 */
public class Header {
	private final String appId;

	public Header(String appId) {
		this.appId = appId;
	}

	public JSONObject toJason() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("appId", appId);
		json.put("sendTime", System.currentTimeMillis());
		return json;
	}
}
