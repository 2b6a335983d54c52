package com.fentenix.pas.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A spinner dialog with a message. show and dismiss may be called from any thread; the work is
 * done on the UI thread, in call order.
 */
public class LoadingDialog {

	private ProgressDialog dialog;

	public void show(final Context context, final String message) {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				hide();
				dialog = new ProgressDialog(context);
				dialog.setMessage(message);
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}

	public void dismiss() {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				hide();
			}
		});
	}

	private void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	private static void onMainThread(Runnable work) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			work.run();
		} else {
			new Handler(Looper.getMainLooper()).post(work);
		}
	}
}
