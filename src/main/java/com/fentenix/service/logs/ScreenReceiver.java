package com.fentenix.service.logs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen off counts as a pause of the app, screen on as a resume.
 */
final class ScreenReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			PayLog.savePauseTime();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			PayLog.saveResumeTime();
		}
	}
}
