package com.fentenix.pas.activitys;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fentenix.pas.crypto.AppConfig;
import com.fentenix.stub.BackendStub;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The screens' tests run against the backend stand-in, whose answers come on OkHttp's threads. */
final class StandInBackend {

    /** The stand-in with its seeded data, its public key set as the app's setting. */
    static BackendStub start() throws Exception {
        BackendStub stub = BackendStub.start();
        stub.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.absPublicKeyName, Context.MODE_PRIVATE)
                .edit().putString(AppConfig.publicKeyFileKey, stub.publicKey()).commit();
        return stub;
    }

    /** Runs the UI work posted meanwhile until done holds, for up to 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
