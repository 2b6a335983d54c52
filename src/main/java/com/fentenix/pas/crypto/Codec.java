/*
 * Shared encoding helpers: MD5 hex digest, byte-to-hex conversion and single-line Base64. md5Hex
 * hashes UTF-8 bytes and formats them with toHex. The Base64 methods log invalid arguments and
 * return null, but rethrow other failures unchecked.
 */
package com.fentenix.pas.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Codec(编码，解码)
 */
public class Codec {

    /**
     * Computes the MD5-sum, returned as a hex-string.
     */
    public static String md5Hex(String string) {
        byte[] defaultBytes = new byte[0];
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            // UTF-8 makes the digest the same on every device for non-ASCII text; a null string
            // throws NullPointerException.
            algorithm.update(string.getBytes("UTF-8"));
            defaultBytes = algorithm.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        return toHex(defaultBytes);
    }

    /**
     * 将二进制流转换为16进制字符串
     */
    public static String toHex(byte[] buf) {
        StringBuilder builder = new StringBuilder(2 * buf.length);
        for (byte value : buf) {
            // Masking turns negative bytes into 0–255 (-1 becomes 255, "ff"), and the leading zero
            // keeps two digits per byte (0x0a becomes "0a"), so an MD5 gives 32 characters.
            if ((value & 0xFF) < 16) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(value & 0xFF));
        }

        return builder.toString();
    }


    public static String base64Encode(byte[] bstr) {
        String temp = null;
        try {
            // NO_WRAP gives one line with no line breaks.
            temp = Base64.encodeToString(bstr, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return temp;
    }

    public static byte[] base64Decode(String str) {
        byte[] data = null;
        try {
            // Returns null on malformed input; callers such as RsaEncryptor pass the result on
            // without checking it.
            data = Base64.decode(str, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return data;
    }
}
