package com.fentenix.service.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user the events belong to: the login name, or none before login.
 */
public class UserInfo {
	private final String alias;

	public UserInfo(String alias) {
		this.alias = alias;
	}

	public JSONObject toJason() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("alias", alias);
		return json;
	}
}
