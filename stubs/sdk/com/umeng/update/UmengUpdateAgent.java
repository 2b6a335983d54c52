// Stand-in for the Umeng update SDK's UmengUpdateAgent. There is no update server: update()
// answers 1 (no update), or 2 when only-wifi is on and wifi is off. A test's own call to
// setPendingUpdate makes the next check answer 0 with that response. The app turns the update
// popup off, so the stand-in shows none.
package com.umeng.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {
    private static boolean onlyWifi = true;
    private static UmengUpdateListener listener;
    private static UpdateResponse pending;

    public static void setUpdateAutoPopup(boolean on) {
    }

    public static void setUpdateOnlyWifi(boolean on) {
        onlyWifi = on;
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    /** For tests: the next check finds this newer version (status 0); null for none. */
    public static void setPendingUpdate(UpdateResponse response) {
        pending = response;
    }

    /** Checks for a newer version; the answer reaches the listener on the main thread. */
    public static void update(final Context context) {
        final int status;
        final UpdateResponse response;
        if (onlyWifi && !onWifi(context)) {
            status = 2;
            response = null;
        } else if (pending != null) {
            status = 0;
            response = pending;
            pending = null;
        } else {
            status = 1;
            response = null;
        }
        if (UpdateConfig.debug) {
            Log.d("UmengUpdateAgent", "update check: status " + status);
        }
        final UmengUpdateListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) {
                l.onUpdateReturned(status, response);
            }
        });
    }

    private static boolean onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Hands the new package's address to Android's DownloadManager; the download id, or -1. */
    public static long startDownload(Context context, UpdateResponse response) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null || response == null || response.path == null) {
            return -1;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(response.path));
        request.setTitle(response.version);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        return dm.enqueue(request);
    }
}
