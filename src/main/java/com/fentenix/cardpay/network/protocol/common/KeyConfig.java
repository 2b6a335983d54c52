/*
 * Preference file and keys that BaseRequest reads; both values must be stored before requests are
 * encrypted.
 */
package com.fentenix.cardpay.network.protocol.common;

/**
 * 服务器下发的应用ID与公钥的存储位置
 */
public class KeyConfig {
    public static final String PREFS_NAME = "cardpay_key_config";
    public static final String APP_ID = "AppID";
    public static final String PUB_KEY = "PubKey";
}
