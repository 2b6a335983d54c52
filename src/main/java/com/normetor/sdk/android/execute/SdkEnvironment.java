/*
 * Keeps process-wide SDK state in static fields, which init fills from a SettingsStore built on
 * the given Context: the app key (the stored one, else the default), the open id and the device
 * id. The other static accessors only read these fields, but getCounts and getLocation call
 * methods on settings, so they need init to have run first. isNetworkAvailable checks the context
 * itself and throws NotInitializedException if it is missing. The request cache is created on
 * first use.
 */
package com.normetor.sdk.android.execute;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.normetor.sdk.android.exception.NotInitializedException;
import com.normetor.sdk.android.exception.OpenIdMissingException;

import java.util.Map;

public final class SdkEnvironment {
    private static String appKey;
    private static String openId;
    private static String deviceId;
    private static SettingsStore settings;
    private static Location location;
    private static Context context;
    private static RequestCache cache;

    protected static String getAppKey() {
        return appKey;
    }

    protected static Map<String, Integer> getCounts() {
        return settings.getCounts();
    }

    protected static SettingsStore getSettings() {
        return settings;
    }

    protected static String getOpenId() {
        return openId;
    }

    protected static String getDeviceId() {
        return deviceId;
    }

    public static void init(Context context) {
        // Keep the context and create the settings store for it
        SdkEnvironment.context = context;
        settings = new SettingsStore(context);

        // Load app key, falling back to the default source when empty
        appKey = settings.getStoredAppKey();
        if (appKey == null || appKey.equals("")) {
            appKey = settings.getDefaultAppKey();
        }

        // Load open id; a missing one is only reported
        openId = settings.getString("com.normetor.juheapi.openid");
        // A null or empty open id does not stop init: the exception is thrown and caught at once
        // just to print its stack trace, and openId stays as loaded.
        if (openId == null || openId.equals("")) {
            try {
                throw new OpenIdMissingException();
            } catch (OpenIdMissingException e) {
                e.printStackTrace();
            }
        }

        // Load deviceId
        deviceId = settings.getDeviceId();
    }

    protected static RequestCache getCache() {
        // The check is not synchronized; the first call creates the cache and later calls return
        // that same instance.
        if (cache == null) {
            cache = new RequestCache();
        }
        return cache;
    }

    protected static void setLocation(Location location) {
        SdkEnvironment.location = location;
    }

    protected static Location getLocation() {
        // refreshLocation runs before the read, and the value returned is whatever setLocation
        // last stored, which is null if it was never called.
        settings.refreshLocation();
        return SdkEnvironment.location;
    }

    protected static boolean isNetworkAvailable() throws NotInitializedException {
        if (context == null) {
            throw new NotInitializedException();
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is checked first, so a connected mobile network returns true without querying
        // Wi-Fi; false results when neither type is reported as connected.
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;
    }
}
