package com.fentenix.pas.activitys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fentenix.pas.api.model.Car;
import com.fentenix.pas.crypto.AppConfig;
import com.fentenix.pas.db.PasSqliteOpenHelper;
import com.fentenix.pas.db.dao.CarDao;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.stub.BackendStub;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The backend stand-in with fresh data and its key stored as the app keeps it; waits on callbacks. */
public abstract class StubSession {
    private static final List<ActivityController<?>> launched = new ArrayList<>();
    protected BackendStub stub;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        stub = BackendStub.start();
        stub.reset();
        SharedPreferences keys = app.getSharedPreferences(AppConfig.absPublicKeyName, Context.MODE_PRIVATE);
        keys.edit().putString(AppConfig.publicKeyFileKey, stub.publicKey()).commit();
    }

    /** A logged-in phone: its login name and a token. */
    protected void logIn(String loginName) {
        PrefUtils.putPref(app, "LOGIN_NAME", loginName);
        PrefUtils.putPref(app, "TOKEN", "t");
    }

    /** Location allowed, and a GPS fix there as the last known one. */
    protected void lastKnownFix(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Polls up to 10 s, running the main looper's due work in between. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The cars the app keeps locally for the account. */
    static List<Car> localCars(Context context, String account) throws Exception {
        PasSqliteOpenHelper helper = OpenHelperManager.getHelper(context, PasSqliteOpenHelper.class);
        try {
            return new CarDao(helper).queryForEq("account", account);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /** Starts the screen as the system would, up to visible; closed after the test. */
    static <A extends Activity> A launch(Class<A> screen, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /**
     * Destroys the screens a test launched, so that they give back the process-wide database helper
     * (OpenHelperManager) before the next test's fresh database.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : launched) {
            controller.pause().stop().destroy();
        }
        launched.clear();
    }
}
