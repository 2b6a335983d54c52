/*
 * Counts down sixty one-second steps on the service's worker thread, reporting the remaining time
 * to a static listener and then signalling the end.
 */
package com.fentenix.pas.service;

import android.app.IntentService;
import android.content.Intent;

public class TimerService extends IntentService {
	
	public TimerService() {
		super(TimerService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		int i = 60;
		while(i > 0){
			try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
	        i--;
	        if(listener != null){
	            // Each tick comes after its sleep, so the ticks report 59000 down to 0
	            // milliseconds before onFinish.
	            listener.onTick(i*1000);
	        }
		}
		if(listener != null){
			listener.onFinish();
		}
	}
	
	public interface TimerListener{
		void onTick(long millisUntilFinished);
		void onFinish();
	}

	private static TimerListener listener;

	public static void setTimerListener(TimerListener timerListener) {
		listener = timerListener;
	}
}
