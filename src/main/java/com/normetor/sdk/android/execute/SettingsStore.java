/*
 * Reads and writes the SDK's settings from two private preference files and the manifest's
 * application meta-data. The device id is made on first request and stored in the main
 * preferences. Request counts come from a separate preferences file. refreshLocation picks the
 * newest last-known fix and hands it to SdkEnvironment.
 */
package com.normetor.sdk.android.execute;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's settings: its own preferences (stored app key, device id, request counts) and the
 * manifest's meta-data.
 */
final class SettingsStore {
    private static final String PREFS = "com.normetor.sdk.settings";
    /**
     * Counts live in their own preferences file, so getAll returns only count entries.
     */
    private static final String COUNTS = "com.normetor.sdk.counts";
    /**
     * The same name is used both as the preferences key for a stored key and as the manifest
     * meta-data key for the default.
     */
    private static final String APP_KEY = "com.normetor.juheapi.appkey";
    private static final String DEVICE_ID = "device_id";

    private final Context context;
    private final SharedPreferences prefs;

    SettingsStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * @return the requests made so far, by API
     */
    Map<String, Integer> getCounts() {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (Map.Entry<String, ?> e : context.getSharedPreferences(COUNTS, Context.MODE_PRIVATE).getAll().entrySet()) {
            // Entries that are not Integer are skipped, so a value of another type never breaks
            // the map.
            if (e.getValue() instanceof Integer) {
                counts.put(e.getKey(), (Integer) e.getValue());
            }
        }
        return counts;
    }

    String getStoredAppKey() {
        return prefs.getString(APP_KEY, null);
    }

    String getDefaultAppKey() {
        return getString(APP_KEY);
    }

    /**
     * @return the manifest's application meta-data under key, or null
     */
    String getString(String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // Meta-data values may be numbers or booleans, so toString turns any of them into a
            // string.
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return this install's device id, made once and kept
     */
    String getDeviceId() {
        String id = prefs.getString(DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before it is returned and later
            // calls reuse it.
            prefs.edit().putString(DEVICE_ID, id).commit();
        }
        return id;
    }

    /**
     * Hands the last known location to SdkEnvironment.
     */
    void refreshLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                // Keeps the most recent fix across all enabled providers, compared by fix time.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // With no fix, SdkEnvironment keeps whatever location it had before.
        if (best != null) {
            SdkEnvironment.setLocation(best);
        }
    }
}
