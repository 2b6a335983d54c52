// Stand-in for the Getui push SDK's PushManager. There is no push server: initialize() gives the
// install a client id (kept in its own preferences), setTag stores the tags (0, or 20001 past
// MAX_TAGS), and a message that arrives (deliverMessage, the push service's side) reaches the
// app's receiver as its broadcast: action "com.igexin.sdk.action." + package, extras "action"
// 10001 and "payload".
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    static final int MAX_TAGS = 200;
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("clientid", null) == null) {
            prefs.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** This install's client id, or null before the first initialize(). */
    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }

    public int setTag(Context context, Tag[] tags) {
        Set<String> names = new LinkedHashSet<String>();
        for (Tag tag : tags) {
            names.add(tag.getName());
        }
        if (names.size() > MAX_TAGS) {
            return 20001;
        }
        prefs(context).edit().putStringSet("tags", names).apply();
        return 0;
    }

    /** A push message for this install arrives: the app's receiver gets it as its broadcast. */
    public void deliverMessage(Context context, byte[] payload) {
        Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", 10001);
        intent.putExtra("payload", payload);
        context.sendBroadcast(intent);
    }
}
