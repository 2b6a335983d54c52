package com.fentenix.apppaysystem;

import android.content.Context;

/**
 * The application context that the pay SDK and its statistics log run in.
 */
public final class Global {
	private static Context sContext;
	private static volatile boolean sInit = false;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
		sInit = true;
	}

	public static Context getContext() {
		return sContext;
	}

	public static boolean isIsInit() {
		return sInit;
	}
}
