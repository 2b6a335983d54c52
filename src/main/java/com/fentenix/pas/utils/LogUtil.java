/*
 * Thin wrappers that send messages to Android's log at debug level.
 */
package com.fentenix.pas.utils;

import android.util.Log;

/** The app's debug log. */
public class LogUtil {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}
}
