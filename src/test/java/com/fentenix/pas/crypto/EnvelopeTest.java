/*
 * Checks the envelope used for backend calls. AbsCryptor.encrypt puts base64 AES of "md5Hex#json"
 * under AES_DATA, and decrypt opens a reply sealed the same way. JsonHttpClient turns an HTTP
 * error status into exactly one onFailure per request and never calls onSuccess. Two small checks
 * pin Md5Util's UTF-8 hashing and the app_name string.
 */
package com.fentenix.pas.crypto;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fentenix.pas.R;
import com.fentenix.pas.api.callback.JsonHttpClient;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.BaseResponse;
import com.fentenix.stub.BackendStub;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The request and reply envelope that every call to the backend rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeTest {

    @Test
    public void requestDataIsAesOfMd5AndJsonAndReplyDecodesBack() throws Exception {
        String json = "{\"phone\":\"13800138000\"}";
        Map<String, Object> sealed = new AbsCryptor().encrypt(json);

        // The test opens the sealed data with the bytes of generateRandomKey(), so it relies on
        // that call giving the same key AbsCryptor used for this message.
        byte[] key = AesUtil.generateRandomKey().getBytes();
        String plain = new String(AesUtil.decryptAes(Codec.base64Decode((String) sealed.get("AES_DATA")), key));
        // The limit of 2 splits only at the first '#', so a '#' inside the JSON would stay in
        // parts[1].
        String[] parts = plain.split("#", 2);
        assertEquals(json, parts[1]);
        assertEquals(Codec.md5Hex(json), parts[0]);

        String reply = "{\"resultCode\":\"000000\"}";
        // The reply is built as the server would build it: md5Hex of the reply, '#', the reply,
        // then AES with the same key and base64.
        String body = Codec.base64Encode(AesUtil.encryptAes((Codec.md5Hex(reply) + "#" + reply).getBytes(), key));
        // decrypt returns the whole plaintext, digest prefix included, not the bare JSON.
        assertEquals(Codec.md5Hex(reply) + "#" + reply, new AbsCryptor().decrypt(body));
    }

    @Test
    public void errorStatusReplyFailsOnceAndIsNotParsed() throws Exception {
        // Stores the public key of the started BackendStub under the preferences and key that
        // AppConfig names, so the request can be sealed before the server answers 404.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.absPublicKeyName, Context.MODE_PRIVATE)
                .edit().putString(AppConfig.publicKeyFileKey, BackendStub.start().publicKey()).commit();
        // The callbacks may run on the HTTP client's threads, so the list is one that is safe to
        // append to while the test reads it.
        final List<String> calls = new CopyOnWriteArrayList<>();
        ResponseCallback<BaseResponse> callback = new ResponseCallback<BaseResponse>() {
            public void onSuccess(BaseResponse m) {
                calls.add("success");
            }

            public void onFailure(Request request, IOException e) {
                calls.add("failure");
            }
        };
        // No such path: the server answers 404.
        new JsonHttpClient<>(BaseResponse.class).postRaw("http://o2o.example:8986/none", "{}", callback);
        new JsonHttpClient<>(BaseResponse.class).postParams("http://o2o.example:8986/none", new HashMap<String, Object>(), callback);
        // Waits up to 200 × 50 ms = 10 s for both callbacks.
        for (int i = 0; i < 200 && calls.size() < 2; i++) {
            Thread.sleep(50);
        }
        // The extra 500 ms gives a third, unwanted callback time to arrive, so the exact-list
        // assertion would catch a second call for the same request.
        Thread.sleep(500);
        assertEquals(Arrays.asList("failure", "failure"), calls);
    }

    @Test
    public void md5HashesTheTextsUtf8Bytes() {
        assertEquals("246e2b0251bfddb80c8a394bde0d9508", Md5Util.md5("停车", "UTF-8"));
    }

    @Test
    public void resourcesResolveAtTheirPinnedIds() {
        assertEquals("PAS", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
