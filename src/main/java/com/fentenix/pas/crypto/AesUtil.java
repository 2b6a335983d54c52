/*
 * AES helpers: generateRandomKey makes one 16-character alphanumeric key per process and returns
 * it on every later call. The encrypt and decrypt methods wrap the key bytes in a SecretKeySpec
 * and run a JCE Cipher in the given transformation. The Aes variants fix that transformation to
 * AES/ECB/PKCS5Padding.
 */
package com.fentenix.pas.crypto;

import java.security.Key;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    /**
     * Set on the first call and returned on every later call, so AbsCryptor.encrypt and decrypt
     * share one key for the life of the process.
     */
    private static String cachedKey = null;
    private static String alphabet = new String(
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    /**
     * 16 ASCII characters give 16 key bytes, an AES-128 key.
     */
    private static int keyLength = 16;

    /**
     * Shuffles a copy of the 62-character alphabet with SecureRandom swaps and keeps the first
     * keyLength characters, so the key holds 16 distinct letters and digits.
     */
    public static String generateRandomKey() {
        String key = null;
        if (cachedKey != null) {
            key = cachedKey;
        } else {
            byte[] keyBytes = alphabet.getBytes();
            Random generator = new SecureRandom();
            // Each position swaps with a random index anywhere in the array.
            for (int i = 0; i < keyBytes.length; i++) {
                int randomIndex = generator.nextInt(keyBytes.length);
                byte temByte = keyBytes[i];
                keyBytes[i] = keyBytes[randomIndex];
                keyBytes[randomIndex] = temByte;
            }
            key = new String(keyBytes, 0, keyLength);
            cachedKey = key;
        }
        return key;
    }

    private static Key toSecretKey(byte[] key) {
        return new SecretKeySpec(key, "AES");
    }

    /**
     * cipherMode is a JCE transformation string; an unknown mode or an unsuitable key surfaces as
     * an exception.
     */
    public static byte[] encrypt(byte[] data, Key secretKey, String cipherMode) throws Exception {
        Cipher cipher = Cipher.getInstance(cipherMode);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }

    public static byte[] encryptAes(byte[] data, byte[] key) throws Exception {
        // PKCS5 padding rounds the output up to the next multiple of 16 bytes: 40 input bytes give
        // 48, and 48 give 64.
        return encryptWithKey(data, key, "AES/ECB/PKCS5Padding");
    }

    public static byte[] encryptWithKey(byte[] data, byte[] key, String mode) throws Exception {
        Key secretKey = toSecretKey(key);
        return encrypt(data, secretKey, mode);
    }

    // 解密

    public static byte[] decrypt(byte[] data, Key secretKey, String cipherMode) throws Exception {
        Cipher cipher = Cipher.getInstance(cipherMode);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }

    public static byte[] decryptAes(byte[] data, byte[] key) throws Exception {
        // Needs the same transformation and key that encrypted the data; a wrong key usually fails
        // the padding check and throws.
        return decryptWithKey(data, key, "AES/ECB/PKCS5Padding");
    }

    public static byte[] decryptWithKey(byte[] data, byte[] key, String mode) throws Exception {
        Key secretKey = toSecretKey(key);
        return decrypt(data, secretKey, mode);
    }
}
