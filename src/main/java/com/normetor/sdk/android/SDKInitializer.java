package com.normetor.sdk.android;

import android.content.Context;

import com.normetor.sdk.android.execute.SdkEnvironment;

/**
 * Starts the data-API SDK: call once from the application's onCreate.
 */
public final class SDKInitializer {
    public static void initialize(Context context) {
        SdkEnvironment.init(context);
    }
}
