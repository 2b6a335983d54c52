/*
 * Sets up process-wide services once at startup and exposes them through the static instance: map
 * and location SDK setup, a location client whose results go to one replaceable callback, a
 * geofence client, analytics and update settings, and event tracking. It also registers the
 * AppConfig singleton on the preferences file named by AppConfig.absPublicKeyName, so a public key
 * written there replaces the one used for encryption. Screens receive locations only through
 * setCallback; each call replaces the previous listener.
 */
package com.fentenix.pas.application;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.fentenix.analytics.EventTracker;
import com.fentenix.pas.crypto.AppConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

/**
 * 项目Application
 */
public class PasApplication extends Application {
    /**
     * Assigned in onCreate, so it stays null until the framework has created the application.
     */
    public static PasApplication instance;
    public LocationClient locationClient;
    public LocationReceiver locationReceiver;
    public GeofenceClient geofenceClient;
    public LocationCallback callback;

    /**
     * Replaces any earlier listener; pass null to stop delivery.
     */
    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Only later changes to the PUBLIC_KEY_FILE entry reach AppConfig; a value already stored
        // in this file is not read here.
        getSharedPreferences(AppConfig.absPublicKeyName, MODE_PRIVATE).registerOnSharedPreferenceChangeListener(AppConfig.getInstance());
        SDKInitializer.initialize(this);
        com.normetor.sdk.android.SDKInitializer.initialize(getApplicationContext());
        // Only the listener is registered; nothing in this method starts the client, so no results
        // arrive until a caller starts it.
        locationClient = new LocationClient(getApplicationContext());
        locationReceiver = new LocationReceiver();
        //注册监听函数
        locationClient.registerLocationListener(locationReceiver);

        geofenceClient = new GeofenceClient(getApplicationContext());
        MobclickAgent.setDebugMode(true);
        UpdateConfig.setDebug(true);
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.updateOnlineConfig(this);
        //用于在线更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        EventTracker.setServerUrl("http://analytics.example:8989/o2o-da");
        EventTracker.init(this, EventTracker.POLICY_REALTIME);
        EventTracker.start(this);
        EventTracker.register(this);
    }

    private class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // The callback can be unset or swapped at any time, so results that arrive with no
            // listener are dropped.
            if (callback != null) {
                callback.onLocationReceived(bdLocation);
            }
        }
    }

    /**
     * 接收定位结果的回调
     */
    public static interface LocationCallback {
        /**
         * 接收到位置
         *
         * @param location 位置
         */
        public void onLocationReceived(BDLocation location);
    }
}
