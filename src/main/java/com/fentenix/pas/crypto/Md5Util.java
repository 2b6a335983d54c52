/*
 * Computes the lowercase hex MD5 of a string in a chosen charset; TerminalInfo uses it to hash
 * device identifiers.
 */
package com.fentenix.pas.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class Md5Util {
    /**
     * md5 does not read this field; it takes the charset as a parameter.
     */
    public static String charsetName = "UTF-8";

    public static String md5(String s, String charsetName) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            // An empty string signals that MD5 is unavailable, instead of an exception.
            return "";
        }
        // Charset.forName throws for an unknown charset name.
        byte[] bytes = s.getBytes(Charset.forName(charsetName));
        byte[] md5Bytes = digest.digest(bytes);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = md5Bytes[i] & 0xff;

            // Pads single hex digits, so 0x05 becomes "05" and the result stays 32 characters.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();

    }

}
