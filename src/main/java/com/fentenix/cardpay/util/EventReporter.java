/*
 * Writes an event and its params to the PayLog statistics log, tagged with the active network's
 * type name, or with an empty string when no network is active.
 */
package com.fentenix.cardpay.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fentenix.cardpay.PayContext;
import com.fentenix.service.logs.PayLog;

import java.util.Map;

/**
 * 事件上报：写入统计日志
 */
public class EventReporter {

    public static void report(String eventId, Map<String, String> params) {
        Context context = PayContext.getInstance().getContext();
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        PayLog.collect(eventId, info == null ? "" : info.getTypeName(), params);
    }
}
