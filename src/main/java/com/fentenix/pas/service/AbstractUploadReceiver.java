/*
 * Lets a screen follow uploads from UploadService: once registered, it receives status broadcasts
 * and turns each one into a call to onProgress, onError or onResult, which subclasses implement.
 * register and unregister take the same activity, which owns the registration.
 */
package com.fentenix.pas.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A {@link BroadcastReceiver} for registering the Activity that will receive
 * notifications.
 */
public abstract class AbstractUploadReceiver extends BroadcastReceiver {

	/**
	 * Only the status action is matched, so a registered receiver gets every upload's events and
	 * must tell them apart by uploadId.
	 */
	public void register(Activity activity) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UploadService.getStatusAction());
		activity.registerReceiver(this, intentFilter);
	}

	public abstract void onProgress(String uploadId, int pctProgress, long total);

	public abstract void onError(String uploadId, Exception exception);

	/**
	 * @param uploadId
	 *            The unique id of the upload task
	 * @param respCode
	 *            The response code of the server
	 * @param respMsg
	 *            The response message from the server
	 */
	public abstract void onResult(String uploadId, String respCode, String respMsg);

	public void unregister(Activity activity) {
		try {
			// Android throws if the receiver is not registered, so a repeated or unmatched
			// unregister is silently ignored.
			activity.unregisterReceiver(this);
		} catch (Exception exc) {
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;

		String action = intent.getAction();
		if (!UploadService.getStatusAction().equals(action))
			return;

		// A missing status reads as 0, which matches no case, so the broadcast is dropped.
		int status = intent.getIntExtra("status", 0);
		String id = intent.getStringExtra("id");

		switch (status) {
		case UploadService.STATUS_COMPLETED:
			String respCode = intent.getStringExtra("server_responseCode");
			String respMsg = intent.getStringExtra("server_response_message");
			onResult(id, respCode, respMsg);
			break;

		case UploadService.STATUS_ERROR:
			Exception exc = (Exception) intent.getSerializableExtra("error_exception");
			onError(id, exc);
			break;

		case UploadService.STATUS_IN_PROGRESS:
			int progress = intent.getIntExtra("progress", 0);
			long total = intent.getLongExtra("total", 0);
			onProgress(id, progress, total);
			break;
		}
	}
}
