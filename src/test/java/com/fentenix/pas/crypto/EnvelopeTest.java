package com.fentenix.pas.crypto;

import static org.junit.Assert.assertEquals;

import com.fentenix.pas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The request and reply envelope that every call to the backend rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeTest {

    @Test
    public void requestDataIsAesOfMd5AndJsonAndReplyDecodesBack() throws Exception {
        String json = "{\"phone\":\"13800138000\"}";
        Map<String, Object> sealed = new AbsCryptor().encrypt(json);

        byte[] key = AesUtil.generateRandomKey().getBytes();
        String plain = new String(AesUtil.decryptAes(Codec.base64Decode((String) sealed.get("AES_DATA")), key));
        String[] parts = plain.split("#", 2);
        assertEquals(json, parts[1]);
        assertEquals(Codec.md5Hex(json), parts[0]);

        String reply = "{\"resultCode\":\"000000\"}";
        String body = Codec.base64Encode(AesUtil.encryptAes((Codec.md5Hex(reply) + "#" + reply).getBytes(), key));
        assertEquals(Codec.md5Hex(reply) + "#" + reply, new AbsCryptor().decrypt(body));
    }

    @Test
    public void resourcesResolveAtTheirPinnedIds() {
        assertEquals("PAS", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
