/*
 * Gives the reporting app's version name and code as a JSON object for a report. The values are
 * fixed when the object is built.
 */
package com.fentenix.service.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The version of the app that reports.
 */
public class AppInfo {
	private final String versionName;
	private final int versionCode;

	public AppInfo(String versionName, int versionCode) {
		this.versionName = versionName;
		this.versionCode = versionCode;
	}

	public JSONObject toJason() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("versionName", versionName);
		json.put("versionCode", versionCode);
		return json;
	}
}
