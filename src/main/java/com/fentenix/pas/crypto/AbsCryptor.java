/*
 * Implements Cryptor with a hybrid scheme: encrypt prefixes the text with its MD5 hex and "#",
 * AES-encrypts that with a 16-character key from AesUtil, and RSA-encrypts the key with
 * AppConfig's public key, returning both as Base64. decrypt Base64-decodes and AES-decrypts with
 * AesUtil's key, which matches the one used by encrypt only because AesUtil caches it for the
 * process.
 */
package com.fentenix.pas.crypto;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * AES-128-ECB加密，解密
 */
public class AbsCryptor implements Cryptor {
    @Override
    public Map<String, Object> encrypt(String text) {
        // Stays null if any step throws, so callers get null instead of an exception.
        Map<String, Object> params = null;
        try {
            // For text "a" this is 32 hex characters, then "#a".
            String signedText = Codec.md5Hex(text) + "#" + text;

            Log.d("ABSCryptor", "ABSCryptor:" + Codec.md5Hex(text));
            String key = AesUtil.generateRandomKey();

            String aesData = Codec.base64Encode(AesUtil.encryptAes(
                    signedText.getBytes(),
                    key.getBytes()));

            String rsaData = RsaEncryptor.rsaEncrypt(key, AppConfig.getInstance().getPublicKey());
            params = new HashMap<>();
            params.put("AES_DATA", aesData);
            params.put("RSA_DATA", rsaData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String decrypt(String text) {
        // Stays null when the input is not valid Base64 or decryption fails.
        String decodData = null;
        byte[] decode_data = Codec.base64Decode(text);
        byte[] decodeAES;
        try {
            decodeAES = AesUtil.decryptAes(decode_data, AesUtil.generateRandomKey().getBytes());
            decodData = new String(decodeAES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodData;
    }
}
