/*
 * Reads a string from the cardpay_config preferences of the PayContext context, falling back to
 * defValue when the key is absent.
 */
package com.fentenix.cardpay.util;

import android.content.Context;

import com.fentenix.cardpay.PayContext;

/**
 * 支付参数存储
 */
public class ConfigStore {
    private static final String PREFS_NAME = "cardpay_config";

    public String get(String key, String defValue) {
        Context context = PayContext.getInstance().getContext();
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
