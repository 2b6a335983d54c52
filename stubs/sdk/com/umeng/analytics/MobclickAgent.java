// Stand-in for the Umeng analytics SDK's MobclickAgent: no Umeng server here, so each event and
// each page resume/pause is written to the Android log under the tag "MobclickAgent".
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean debug;
    private static boolean crashHandlerSet;
    private static long resumedAt;

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    /** On: an uncaught exception is logged before the handler already in place gets it. */
    public static synchronized void setCatchUncaughtExceptions(boolean on) {
        if (!on || crashHandlerSet) {
            return;
        }
        crashHandlerSet = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e(TAG, "crash in " + thread.getName(), e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    /** There is no online-config server: the settings in the app stay as they are. */
    public static void updateOnlineConfig(Context context) {
        if (debug) {
            Log.d(TAG, "online config: none for " + context.getPackageName());
        }
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId + " from " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        resumedAt = SystemClock.elapsedRealtime();
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        long shown = resumedAt == 0 ? 0 : SystemClock.elapsedRealtime() - resumedAt;
        Log.i(TAG, "pause " + context.getClass().getSimpleName() + " after " + shown + " ms");
    }
}
