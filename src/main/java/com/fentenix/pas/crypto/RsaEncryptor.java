/*
 * Encrypts a UTF-8 string with an RSA public key given as Base64 X.509 and returns the ciphertext
 * in Base64.
 */
package com.fentenix.pas.crypto;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密
 */
public class RsaEncryptor {

    /**
     * 用公钥对字符串进行加密
     *
     * @param data 原文
     */

    public static String rsaEncrypt(String data, String key) throws Exception {
        // Expects Base64 of an X.509 SubjectPublicKeyInfo, such as AppConfig.getPublicKey().
        byte[] decodedKey = Codec.base64Decode(key);
        // 得到公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(decodedKey);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        PublicKey keyPublic = kf.generatePublic(x509KeySpec);
        // 加密数据
        Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cp.init(Cipher.ENCRYPT_MODE, keyPublic);
        return Codec.base64Encode(cp.doFinal(data.getBytes("UTF-8")));
    }
}
