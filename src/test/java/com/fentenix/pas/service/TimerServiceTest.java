/*
 * Checks that the manifest declares TimerService and that its onHandleIntent, called directly on
 * the test thread, reports its first tick with 59000 ms left.
 */
package com.fentenix.pas.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * TimerService is declared, starts, and counts down a second at a time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimerServiceTest {

    @Test
    public void declaredAndTicksEachSecond() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, TimerService.class);
        // resolveService returns non-null only if the manifest declares the service.
        assertNotNull(context.getPackageManager().resolveService(intent, 0));

        final List<Long> ticks = new ArrayList<Long>();
        // The listener is static, so the finally block clears it to keep it from reaching other
        // tests.
        TimerService.setTimerListener(new TimerService.TimerListener() {
            public void onTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
                // Ends the 60 s count after its first tick.
                throw new IllegalStateException("stop");
            }

            public void onFinish() {
            }
        });
        TimerService service = Robolectric.buildService(TimerService.class, intent).create().get();
        try {
            // Called directly, onHandleIntent runs synchronously. The listener's exception is the
            // only thing that ends the loop early, so the test does not sit through the whole
            // count.
            service.onHandleIntent(intent);
        } catch (IllegalStateException expected) {
            // the listener's stop
        } finally {
            TimerService.setTimerListener(null);
        }
        assertEquals(1, ticks.size());
        // 59000 is 60000 ms minus the one second that passes before the first tick.
        assertEquals(59000L, (long) ticks.get(0));
    }
}
