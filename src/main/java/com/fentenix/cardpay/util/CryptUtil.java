/*
 * Holds the AES key that BaseRequest uses for every request, does AES/ECB with PKCS5 padding, and
 * encrypts that key with RSA using the server's public key.
 */
package com.fentenix.cardpay.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128-ECB加解密，本次会话的AES密钥由RSA公钥加密后交给服务器
 */
public class CryptUtil {
    /**
     * 62 characters; the key draws 16 of them, so the key is 16 bytes and makes an AES-128 key.
     */
    private static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static String key;

    /**
     * Synchronized so that concurrent first calls create only one key, which then lasts for the
     * process.
     */
    public static synchronized String getKey() {
        if (key == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                builder.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
            }
            key = builder.toString();
        }
        return key;
    }

    /**
     * key must be 16, 24 or 32 bytes, or init throws.
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    /**
     * RSA加密，publicKey为Base64编码的X.509公钥
     */
    public static String rsaEncrypt(String data, String publicKey) throws Exception {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(spec));
        // data is encrypted as UTF-8 bytes and must fit in one RSA block with PKCS1 padding, which
        // is 11 bytes less than the key size.
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
