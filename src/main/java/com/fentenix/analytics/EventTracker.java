package com.fentenix.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fentenix.service.logs.PayLog;
import com.fentenix.service.logs.StatisticsUpload;
import com.fentenix.service.protocol.AppInfo;
import com.fentenix.service.protocol.Header;
import com.fentenix.service.protocol.UserInfo;

/**
 * The app's event statistics: events go through PayLog into the statistics log, which
 * StatisticsUpload posts to the server set.
 */
public final class EventTracker {
	/** Report policy: the log is sent after each event, not only at start. */
	public static final int POLICY_REALTIME = 1;

	private static int sPolicy = 0;

	public static void setServerUrl(String url) {
		StatisticsUpload.DEBUG_SERVER = url;
	}

	/**
	 * Sets up the statistics log for the app, which sends what it holds shortly after.
	 */
	public static void init(Context context, int policy) {
		sPolicy = policy;
		String versionName = null;
		int versionCode = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		PayLog.init(context, null, new Header(context.getPackageName()),
				new AppInfo(versionName, versionCode), new UserInfo(null));
	}

	/**
	 * Sends the log now.
	 */
	public static void start(Context context) {
		PayLog.sendStatisticsLog();
	}

	/**
	 * Screen off and on count as pause and resume.
	 */
	public static void register(Context context) {
		PayLog.registerScreenReceiver(context);
	}

	public static void onEvent(Context context, String eventId) {
		PayLog.collect(eventId, getNetType(context), null);
		if (sPolicy == POLICY_REALTIME) {
			PayLog.sendStatisticsLog();
		}
	}

	public static void trackEvent(Context context, String eventId) {
		onEvent(context, eventId);
	}

	/**
	 * The user that the events sent from now on belong to.
	 */
	public static void setAlias(Context context, String alias) {
		PayLog.sUserInfo = new UserInfo(alias);
	}

	public static void trackLogin(Context context, String loginName) {
		setAlias(context, loginName);
		onEvent(context, "event_login");
	}

	public static void onResume(Context context) {
		PayLog.onResume();
	}

	public static void onPause(Context context) {
		PayLog.onUserLeaveHint();
	}

	private static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null) {
			return "none";
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "wifi";
		case ConnectivityManager.TYPE_MOBILE:
			return "mobile";
		default:
			return "other";
		}
	}
}
