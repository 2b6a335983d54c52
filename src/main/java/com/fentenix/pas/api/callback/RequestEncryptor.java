/*
 * Encrypts outgoing request data into a JSON envelope and decrypts server replies, both through
 * one Cryptor made per instance. The envelope has a data field taken from the cipher's AES_DATA
 * entry. Its encryptkey field joins merchant id, app id and RSA_DATA with no separator.
 */
package com.fentenix.pas.api.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fentenix.pas.crypto.AbsCryptor;
import com.fentenix.pas.crypto.AppConfig;
import com.fentenix.pas.crypto.Cryptor;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有任何敏感数据发送出去，该数据会被encrypt
 */
public class RequestEncryptor {

    public static final String tag = RequestEncryptor.class.getSimpleName();

    Cryptor cipher;

    public RequestEncryptor() {
        cipher = new AbsCryptor();
    }

    public String decryptString(String src) {
        return cipher.decrypt(src);
    }

    public String encryptParams(Map<String, ?> params) {
        // Complex map key serialization only changes output for non-string keys; with String keys
        // the result is a plain JSON object.
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        String json = gson.toJson(params);
        Map<String, Object> encryptData = cipher.encrypt(json);
        JSONObject obj = new JSONObject();
        StringBuilder encryptkey = null;
        try {
            obj.put("data", encryptData.get("AES_DATA"));
            // The order matters: merchant id, then app id, then RSA_DATA, all joined as one
            // string.
            encryptkey = new StringBuilder().append(AppConfig.getInstance().getMerchantId())
                    .append(AppConfig.getInstance().getAppId())
                    .append(encryptData.get("RSA_DATA"));
            obj.put("encryptkey", encryptkey.toString());
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when JSONObject.put throws, and callers then get null.
        return null;
    }

    /**
     * encrypt origin json to adapter remote encrypt param format
     */
    public String buildPayload(String json) {
        // Builds the same envelope as encryptParams, but takes JSON text that is already
        // serialized instead of a map.
        Map<String, Object> encryptData = cipher.encrypt(json);
        JSONObject obj = new JSONObject();
        StringBuilder encryptkey = null;
        try {
            obj.put("data", encryptData.get("AES_DATA"));
            encryptkey = new StringBuilder().append(AppConfig.getInstance().getMerchantId())
                    .append(AppConfig.getInstance().getAppId())
                    .append(encryptData.get("RSA_DATA"));
            obj.put("encryptkey", encryptkey.toString());
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
