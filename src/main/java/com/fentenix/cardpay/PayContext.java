/*
 * Keeps one lazily created instance for the whole process, holding the Context passed to init;
 * getContext returns null until init has run.
 */
package com.fentenix.cardpay;

import android.content.Context;

public class PayContext {
	public static final String TAG = PayContext.class.getSimpleName();
	private static PayContext instance;
	private Context context;
	public int count = 0;
	public boolean enabled = true;
	public String text = "";
	private String cachedKey = null;

	public static PayContext getInstance() {
		if (instance == null) {
			synchronized(PayContext.class) {
				if (instance == null)
					instance = new PayContext();
			}
		}
		return instance;
	}

	public void init(Context context) {
		// The application context is kept so that this long-lived singleton does not hold on to an
		// activity.
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	
}
