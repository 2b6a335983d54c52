/*
 * Runs one file upload for each upload-action intent on a background thread, showing a foreground
 * notice and broadcasting progress, result or error under the status action that
 * AbstractUploadReceiver listens for. onCreate sets up the notice builder and wake lock that
 * onHandleIntent needs. Each request resets the progress mark, holds the wake lock, sends the file
 * through the shared API client and reads the server reply. The reply is decrypted, split at '#',
 * parsed as JSON and reported by its result code. uploadId and uploadProgress belong to the
 * current request, because an IntentService handles intents one at a time.
 */
package com.fentenix.pas.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.fentenix.pas.R;
import com.fentenix.pas.api.ParkingPaymentApi;
import com.fentenix.pas.api.callback.FileRequestBody;
import com.fentenix.pas.api.callback.JsonHttpClient;
import com.fentenix.pas.api.callback.RequestEncryptor;
import com.fentenix.pas.api.model.BaseResponse;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UploadService extends IntentService {
	private static final String TAG = UploadService.class.getName();
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Static, so cancelAll reaches the same client that running uploads use.
	 */
	private static ParkingPaymentApi apiClient = new ParkingPaymentApi();
	private UploadNotificationConfig notificationConfig;
	private String uploadId;
	private int uploadProgress;
	private RequestEncryptor responseDecoder = new RequestEncryptor();

	private final Gson gson = new Gson();

	/**
	 * The progress notice uses this id and the completion and error notices use the next one, so
	 * after stopForeground removes the progress notice, a finished upload can leave a separate
	 * notice behind.
	 */
	private static final int NOTIFICATION_ID = 1234;

	public UploadService() {
		super(TAG);
	}

	private void showProgressNotification(int progress) {
		notificationBuilder.setContentTitle(notificationConfig.getTitle())
				.setContentText(notificationConfig.getInProgressMessage())
				.setSmallIcon(notificationConfig.getIconResourceID()).setProgress(100, progress, false)
				.setOngoing(true);

		startForeground(NOTIFICATION_ID, notificationBuilder.build());
	}

	private void showCompleteNotification() {
		// The progress notice is removed; with auto-clear on nothing else is shown, and onCreate
		// turns it off.
		stopForeground(true);

		if (!notificationConfig.isAutoClearOnSuccess()) {
			notificationBuilder.setContentTitle(notificationConfig.getTitle())
					.setContentText(notificationConfig.getCompletedMessage())
					.setSmallIcon(notificationConfig.getIconResourceID()).setProgress(0, 0, false)
					.setOngoing(false);

			notificationManager.notify(NOTIFICATION_ID + 1,
					notificationBuilder.build());

		}
	}

	private void showFailureNotification() {
		// Leaves foreground state and removes the progress notice, then posts the error notice
		// under the separate id.
		stopForeground(true);
		notificationBuilder.setContentTitle(notificationConfig.getTitle())
				.setContentText(notificationConfig.getErrorMessage())
				.setSmallIcon(notificationConfig.getIconResourceID()).setProgress(0, 0, false)
				.setOngoing(false);

		notificationManager.notify(NOTIFICATION_ID + 1,
				notificationBuilder.build());
	}

	private void showStartNotification() {
		// The bar is indeterminate until broadcastProgress reports the first percent above 0.
		notificationBuilder.setContentTitle(notificationConfig.getTitle())
				.setContentText(notificationConfig.getInProgressMessage())
				.setContentIntent(PendingIntent.getBroadcast(this, 0, new Intent(),
						PendingIntent.FLAG_UPDATE_CURRENT))
				.setSmallIcon(notificationConfig.getIconResourceID()).setProgress(100, 0, true)
				.setOngoing(true);

		startForeground(NOTIFICATION_ID, notificationBuilder.build());
	}

	private void broadcastError(String id, Exception ex) {
		showFailureNotification();

		Intent intent = new Intent(getStatusAction());
		intent.setAction(getStatusAction());
		intent.putExtra("id", id);
		intent.putExtra("status", STATUS_ERROR);
		intent.putExtra("error_exception", ex);

		sendBroadcast(intent);
	}

	public static final int STATUS_IN_PROGRESS = 1;

	public static final int STATUS_COMPLETED = 2;

	public static final int STATUS_ERROR = 3;

	/**
	 * Only a rise over the last reported percent is sent, e.g. reports of 10, 10, 9, 12 send 10
	 * and 12; a report of 0 is never sent because uploadProgress starts at 0.
	 */
	private void broadcastProgress(String id, int progress, long total) {
		// avoid sending too many broadcast messages
		if (progress > uploadProgress) {
			uploadProgress = progress;

			showProgressNotification(progress);

			Intent intent = new Intent(getStatusAction());
			intent.putExtra("id", id);
			intent.putExtra("status", STATUS_IN_PROGRESS);
			intent.putExtra("progress", progress);
			intent.putExtra("total", total);

			sendBroadcast(intent);
		}
	}

	private void broadcastResult(String id, String respCode, String respMsg) {
		// A null message becomes empty, so receivers always get a string.
		if (respMsg == null) {
			respMsg = "";
		}
		// Only the code 000000 counts as success for the notice and any other code shows the error
		// notice, yet both cases broadcast STATUS_COMPLETED with the code for the receiver to
		// judge.
		if ("000000".equals(respCode)) {
			showCompleteNotification();
		} else {
			showFailureNotification();
		}

		Intent intent = new Intent(getStatusAction());
		intent.putExtra("id", id);
		intent.putExtra("status", STATUS_COMPLETED);
		intent.putExtra("server_responseCode", respCode);
		intent.putExtra("server_response_message", respMsg);
		sendBroadcast(intent);
	}

	// unique ID of the file being uploaded
	public static final String PARAM_ID = "param_upload_id";
	public static final String PARAM_CONTENT = "param_content";
	// file path of the file being uploaded.
	public static final String PARAM_FILE = "param_file";
	/**
	 * Both action strings derive from this value, e.g. "com.fentenix.pas.action.upload"; senders
	 * and receivers must see the same value.
	 */
	public static String packageName = "com.fentenix.pas";

	public static String getUploadAction() {
		return packageName + ".action.upload";
	}

	public static String getStatusAction() {
		return packageName + ".uploadservice.broadcast.status";
	}

	public static void cancelAll() {
		apiClient.cancelMonthlyPayment();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		notificationConfig = new UploadNotificationConfig(R.drawable.ic_launcher,
				getString(R.string.app_name), getString(R.string.uploading),
				getString(R.string.upload_success), getString(R.string.upload_error),
				false);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(this);

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen is off; onHandleIntent
		// acquires and releases it around each upload.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;

		String action = intent.getAction();

		// Intents with any other action are ignored, with no notice and no broadcast.
		if (!getUploadAction().equals(action))
			return;

		uploadId = intent.getStringExtra(PARAM_ID);
		String content = intent.getStringExtra(PARAM_CONTENT);
		String filePath = intent.getStringExtra(PARAM_FILE);

		// Reset for each upload so that the new upload's first percent above 0 is broadcast.
		uploadProgress = 0;

		wakeLock.acquire();

		try {
			showStartNotification();
			uploadFile(content, filePath);
		} catch (Exception e) {
			// Anything uploadFile does not catch itself, such as a runtime exception, is reported
			// as an error here.
			broadcastError(uploadId, e);
		} finally {
			// Released in finally so that a thrown exception cannot leave the lock held.
			wakeLock.release();
		}
	}

	private void uploadFile(String content, String filePath) {
		try {
			Response response = apiClient.uploadMonthlyPayment(content, new File(filePath),
					new FileRequestBody.ProgressListener() {
						@Override
						public void onProgress(int pctProgress, long total) {
							Log.d(TAG, "upload file progress:" + pctProgress);
							broadcastProgress(uploadId, pctProgress, total);
						}
					});

			if (!response.isSuccessful()) {
				// The body is closed to free the connection, since nothing is read from it.
				response.body().close();
				broadcastError(uploadId, new IOException());
				return;
			}

			String content64 = response.body().string();
			Log.d(TAG, "responseBody:" + content64);
			// The body is passed through decryptString, and the result is expected to be text,
			// then '#', then JSON.
			String decoded = responseDecoder.decryptString(content64);
			Log.d(TAG, "decode response:" + decoded);
			// A blank result, or one without '#', is reported as an I/O error.
			if (TextUtils.isEmpty(decoded) || !decoded.contains("#")) {
				broadcastError(uploadId, new IOException());
			} else {
				// Only the text between the first and second '#' is kept, e.g.
				// "ab#{"resultCode":"000000"}" yields the JSON part; a result whose only '#' is at
				// the end gives a one-element array, and the index error reaches the catch in
				// onHandleIntent.
				String json = decoded.split("#")[1];
				Log.d(TAG, "response json:" + json);
				if (JsonHttpClient.isValidJson(json)) {
					BaseResponse result = gson.fromJson(json, BaseResponse.class);
					broadcastResult(uploadId, result.resultCode, result.message);
				} else {
					broadcastError(uploadId, new IOException());
				}
			}
		} catch (IOException e) {
			// Network and body-read failures become error broadcasts that carry the original
			// exception.
			broadcastError(uploadId, e);
		}
	}
}
