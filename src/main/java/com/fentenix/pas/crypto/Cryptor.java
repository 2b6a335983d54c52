/*
 * Contract for encrypting text into a map of named values and decrypting a string back into text.
 */
package com.fentenix.pas.crypto;

import java.util.Map;

public interface Cryptor {
    Map<String, Object> encrypt(String text);

    String decrypt(String text);
}
