package com.fentenix.pas.activitys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fentenix.pas.api.model.Car;
import com.fentenix.pas.crypto.AppConfig;
import com.fentenix.pas.db.PasSqliteOpenHelper;
import com.fentenix.pas.db.dao.CarDao;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.stub.BackendStub;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The backend stand-in with fresh data, its key stored as the app keeps it, and a logged-in phone. */
final class StubSession {
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    private StubSession() {
    }

    static Application start(String loginName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendStub stub = BackendStub.start();
        stub.reset();
        SharedPreferences keys = app.getSharedPreferences(AppConfig.absPublicKeyName, Context.MODE_PRIVATE);
        keys.registerOnSharedPreferenceChangeListener(AppConfig.getInstance());
        keys.edit().putString(AppConfig.publicKeyFileKey, stub.publicKey()).commit();
        PrefUtils.putPref(app, "LOGIN_NAME", loginName);
        return app;
    }

    /** Polls up to 10 s, running the main looper's due work in between. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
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

    /** Starts the screen as the system would, up to visible. */
    static <A extends Activity> A launch(Class<A> screen, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /**
     * Destroys the screens a test started, so that they give back the process-wide database helper
     * (OpenHelperManager) before the next test's fresh database.
     */
    static void close() {
        for (ActivityController<?> controller : launched) {
            controller.pause().stop().destroy();
        }
        launched.clear();
    }
}
