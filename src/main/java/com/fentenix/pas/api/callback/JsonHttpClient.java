/*
 * Wraps an OkHttp client for posts whose replies come back encrypted, and for a blocking file
 * upload. postRaw and postParams enqueue form-encoded posts tagged with their URL. On a reply they
 * decrypt the body through the shared RequestEncryptor and keep the segment after the first '#'.
 * If that segment parses as JSON, the ResponseCallback gets a T built by Gson; otherwise it gets a
 * failure. The URL tag is what lets cancel find calls for that URL.
 */
package com.fentenix.pas.api.callback;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class JsonHttpClient<T> {

    private static final String tag = JsonHttpClient.class.getSimpleName();
    private static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    private RequestEncryptor encryptor;
    /**
     * Gson binds each decrypted reply to this class; it is set once in the constructor.
     */
    private Class<T> responseType;

    public JsonHttpClient(Class<T> responseType) {
        encryptor = new RequestEncryptor();
        this.responseType = responseType;
    }

    /**
     * Returns true only for non-empty text that JsonParser accepts; a parse error is caught and
     * gives false.
     */
    public static boolean isValidJson(String json) {

        boolean valid = false;

        if (!TextUtils.isEmpty(json)) {
            try {
                new JsonParser().parse(json);
                valid = true;
            } catch (JsonParseException e) {

            }
        }

        return valid;
    }

    /**
     * Runs on the calling thread and returns the raw Response without decrypting it; the caller
     * owns it and must close it. monthlyData is sent as a header, and progress comes from
     * FileRequestBody.
     */
    public Response uploadFile(String url, String monthlyData, File file, FileRequestBody.ProgressListener listener) throws IOException {
        FileRequestBody fileBody = new FileRequestBody(file, null, listener);
        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .addHeader("monthlyData", monthlyData)
                .post(fileBody)
                .build();
        Log.d(tag, "url:" + url);
        return client.newCall(request).execute();
    }

    /**
     * Cancels calls whose tag equals the argument. Requests here are tagged with their URL, so
     * pass that URL.
     */
    public void cancel(String tag) {
        client.cancel(tag);
    }

    /**
     * Sends rawParams unchanged as the form body, while postParams encrypts first; replies are
     * handled the same way in both.
     */
    public void postRaw(final String url, String rawParams, final ResponseCallback<T> callback) {

        RequestBody formBody = RequestBody.create(formMediaType, rawParams);
        final Request request = new Request.Builder()
                .tag(url)
                .url(url)
                .post(formBody)
                .build();
        Log.d(tag, "url:" + url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(request,e);
            }

            @Override
            public void onResponse(Response response) throws IOException {

                // A non-2xx status closes the body so the connection can be reused, then reports
                // failure without decrypting anything.
                if (!response.isSuccessful()) {
                    response.body().close();
                    callback.onFailure(request, new IOException("Unexpected code " + response));
                    return;
                }

                String responseBody = response.body().string();
                Log.d(tag, "responseBody:" + responseBody);

                // The decrypted text must contain a '#'; for 'x#{"resultCode":"0"}' only the JSON
                // after it is kept. Empty text, a missing '#' or a segment that is not JSON each
                // report failure.
                String decodeData = encryptor.decryptString(responseBody);
                if (!TextUtils.isEmpty(decodeData) && decodeData.contains("#")) {
                    decodeData = decodeData.split("#")[1];
                    if (!isValidJson(decodeData)) {
                        callback.onFailure(request, new IOException("Unexpected code " + response));
                        return;
                    }

                    callback.onSuccess(gson.fromJson(decodeData, responseType));
                } else {
                    callback.onFailure(request,new IOException("Unexpected code " + response));
                }
            }
        });
    }

    public void postParams(final String url, final Map<String, ?> params, final ResponseCallback<T> callback) {
        // The map is serialized and wrapped by RequestEncryptor into the data/encryptkey JSON
        // before it becomes the form body.
        String json = new RequestEncryptor().encryptParams(params);
        RequestBody formBody = RequestBody.create(formMediaType, json);
        final Request request = new Request.Builder()
                .tag(url)
                .url(url)
                .post(formBody)
                .build();
        Log.d(tag, "url:" + url);

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Handles replies as postRaw does: close and fail on a bad status, then decrypt,
                // split on '#', validate and bind.
                if (!response.isSuccessful()) {
                    response.body().close();
                    callback.onFailure(request, new IOException("Unexpected code " + response));
                    return;
                }

                String responseBody = response.body().string();
                Log.d(tag, "responseBody:" + responseBody);

                String decodeData = encryptor.decryptString(responseBody);
                if (!TextUtils.isEmpty(decodeData) && decodeData.contains("#")) {
                    decodeData = decodeData.split("#")[1];
                    if (!isValidJson(decodeData)) {
                        callback.onFailure(request, new IOException("Unexpected code " + response));
                        return;
                    }

                    callback.onSuccess(gson.fromJson(decodeData, responseType));
                } else {
                    callback.onFailure(request, new IOException("Unexpected code " + response));
                }
            }
        });
    }


}
