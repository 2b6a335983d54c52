/*
 * Turns the JSON array under key into a list of cls objects, one Gson conversion per element. A
 * missing key or an element that is not an object throws JSONException.
 */
package com.fentenix.cardpay.net.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static <T> List<T> parseList(Class<T> cls, String key, JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray(key);
        Gson gson = new Gson();
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(gson.fromJson(array.getJSONObject(i).toString(), cls));
        }
        return list;
    }
}
