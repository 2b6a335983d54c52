package com.fentenix.pas.utils;

import android.content.Context;

import com.fentenix.pas.view.LoadingDialog;

/** The app's one loading dialog: a new show replaces the one showing; callable from any thread. */
public class LoadingUtils {

	private static final LoadingDialog loadingDialog = new LoadingDialog();

	public static void show(Context context, String message) {
		loadingDialog.show(context, message);
	}

	public static void show(Context context) {
		show(context, "");
	}

	public static void showLoading(Context context) {
		show(context);
	}

	public static void showLoading(Context context, String message) {
		show(context, message);
	}

	public static void dismiss() {
		loadingDialog.dismiss();
	}

	public static void dismissLoading() {
		dismiss();
	}
}
