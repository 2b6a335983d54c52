package com.fentenix.pas.activitys;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fentenix.pas.crypto.AppConfig;
import com.fentenix.stub.BackendStub;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the backend stand-in and gives the app its public key, as a run does; waits on callbacks. */
public abstract class BackendScreens {
    protected BackendStub stub;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start();
        stub.reset();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppConfig.absPublicKeyName, 0).edit()
                .putString(AppConfig.publicKeyFileKey, stub.publicKey()).commit();
    }

    /** Polls (up to 10 s) while running the main looper's posted work. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
