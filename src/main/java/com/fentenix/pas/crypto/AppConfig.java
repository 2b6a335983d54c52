/*
 * Lazily created singleton holding the merchant and app identifiers and the RSA public key (Base64
 * X.509) that AbsCryptor uses. As a preference listener, it replaces the key when the
 * PUBLIC_KEY_FILE entry changes; other entries are ignored.
 */
package com.fentenix.pas.crypto;

import android.content.SharedPreferences;

/**
 * AppConfig目前使用单例模式
 */
public class AppConfig implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Preference entry names; this class itself reads only publicKeyFileKey.
     */
    public static String publicKeyFileKey = "PUBLIC_KEY_FILE";
    public static String publicModulusKey = "PUBLIC_MODULUS";
    public static String publicExponentKey = "PUBLIC_EXPONENT";
    public static String absPublicKeyName = "AbsPublicKey";
    public static String keySeqName = "KeySeq";
    private static AppConfig instance = null;
    String merchantId = "001";
    volatile String appId = "00330";
    private volatile String modulus = "";
    private volatile String exponent = "";
    /**
     * Base64 of an X.509-encoded key, as RsaEncryptor expects; volatile so a replacement made by
     * the listener is seen by other threads.
     */
    private volatile String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGG5jq9O37jQtzOAcRLBfqaBxANbdg+vGVmWzplWRfaQnzaZR2TFfeItqeobGe6gcLwFIeti8Us75NgniVAl+wv1GZrEA0CzNUElStHh92B6idX5sbV6gtQe8+Wyrm7J3cRkwsAlScSkVLzgaLFr+rHnCx7g3Pttyr7tmcCo7n4QIDAQAB";
    private int counter = 1;

    private AppConfig() {
    }

    /**
     * Created on the first call; PasApplication registers this same instance as the preference
     * listener.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (publicKeyFileKey.equals(key)) {
            // When the entry is removed, getString falls back to the current key, so the last key
            // stays in use.
            publicKey = sharedPreferences.getString(key, publicKey);
        }
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getAppId() {
        return appId;
    }

}
