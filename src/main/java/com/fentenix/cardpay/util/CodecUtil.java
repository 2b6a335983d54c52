/*
 * Base64 without line breaks, and the MD5 hex digest that BaseRequest puts in front of the plain
 * JSON.
 */
package com.fentenix.cardpay.util;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * 编码：Base64与MD5签名
 */
public class CodecUtil {

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * MD5摘要，十六进制小写
     */
    public static String digest(String data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : md5) {
                // Masking to 0..255 and %02x give two lowercase hex digits per byte, 32 characters
                // in all; byte -1 becomes ff.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
