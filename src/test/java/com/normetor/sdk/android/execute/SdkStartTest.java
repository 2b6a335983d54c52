/*
 * Calls SDKInitializer.initialize on a plain Application whose package metaData the test fills,
 * then reads the results back through SdkEnvironment. The manifest's app key and open id are
 * taken, a key already stored in the com.normetor.sdk.settings preferences wins over the
 * manifest's, and a missing open id is printed to System.err as OpenIdMissingException while the
 * start still sets a device id.
 */
package com.normetor.sdk.android.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.normetor.sdk.android.SDKInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The data-API SDK start, called as PasApplication.onCreate calls it. A plain Application,
 * since the test is of the SDK alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkStartTest {
    private Application app;
    private Bundle metaData;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        metaData = new Bundle();
        // The same Bundle object is attached to Robolectric's package info, so values each test
        // puts into metaData later are the ones initialize reads.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    @Test
    public void sdkStartsWithTheManifestsKeyAndOpenId() throws Exception {
        metaData.putString("com.normetor.juheapi.appkey", "key-from-manifest");
        metaData.putString("com.normetor.juheapi.openid", "openid-from-manifest");

        SDKInitializer.initialize(app.getApplicationContext());

        assertEquals("key-from-manifest", SdkEnvironment.getAppKey());
        assertEquals("openid-from-manifest", SdkEnvironment.getOpenId());
        assertNotNull(SdkEnvironment.getDeviceId());
        // Called only to show that it does not throw; its result is not checked.
        SdkEnvironment.isNetworkAvailable();
    }

    @Test
    public void aStoredAppKeyWinsOverTheManifests() {
        metaData.putString("com.normetor.juheapi.appkey", "key-from-manifest");
        // commit writes synchronously, so the stored key is in place before initialize reads it.
        app.getSharedPreferences("com.normetor.sdk.settings", 0).edit()
                .putString("com.normetor.juheapi.appkey", "stored-key").commit();

        SDKInitializer.initialize(app);

        assertEquals("stored-key", SdkEnvironment.getAppKey());
    }

    @Test
    public void aMissingOpenIdIsReportedAndTheStartGoesOn() {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures System.err for the check below; the finally block restores it even if
        // initialize throws.
        System.setErr(new PrintStream(printed, true));
        try {
            SDKInitializer.initialize(app);
        } finally {
            System.setErr(err);
        }

        assertTrue(printed.toString().contains("OpenIdMissingException"));
        // The open id stays null, yet the start carried on to set a device id.
        assertNull(SdkEnvironment.getOpenId());
        assertNotNull(SdkEnvironment.getDeviceId());
    }
}
