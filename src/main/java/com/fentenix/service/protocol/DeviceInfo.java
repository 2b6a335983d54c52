/*
 * Gives the device's make, model, OS version, SDK level and language as JSON. These are read on
 * each toJason call, not stored.
 */
package com.fentenix.service.protocol;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.fentenix.apppaysystem.Global;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device that reports, read when the report is made.
 */
public class DeviceInfo {
	public JSONObject toJason() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("manufacturer", Build.MANUFACTURER);
		json.put("model", Build.MODEL);
		json.put("osVersion", Build.VERSION.RELEASE);
		json.put("sdkInt", Build.VERSION.SDK_INT);
		json.put("language", Locale.getDefault().toString());
		Context context = Global.getContext();
		// Without a global context, the screen key is left out rather than failing the whole
		// object.
		if (context != null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			json.put("screen", dm.widthPixels + "x" + dm.heightPixels);
		}
		return json;
	}
}
