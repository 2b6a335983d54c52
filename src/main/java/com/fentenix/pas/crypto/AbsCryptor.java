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
    public Map<String, Object> encrypt(String o) {
        Map<String, Object> params = null;
        try {
            String md5 = Codec.md5Hex(o) + "#" + o;

            Log.d("ABSCryptor", "ABSCryptor:" + Codec.md5Hex(o));
            String key = AesUtil.generateRandomKey();

            String aesData = Codec.base64Encode(AesUtil.encryptAes(
                    md5.getBytes(),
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
    public String decrypt(String o) {
        String decodData = null;
        byte[] decode_data = Codec.base64Decode(o);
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
