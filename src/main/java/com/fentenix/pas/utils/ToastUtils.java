package com.fentenix.pas.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short toasts, callable from any thread (OkHttp callbacks): shown on the UI thread. */
public class ToastUtils {

	public static void show(final Context context, final String text) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}
}
