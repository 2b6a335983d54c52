/*
 * Static entry point for payment statistics: one lazily created instance owns a FileTracer built
 * from SERVICE_CONFIG, and static methods route events, report-file lookups and send requests to
 * it. Header, app and user info sit in static fields that StatisticsUpload reads when it builds a
 * report, so they must be set before any upload runs. Event collection and send calls do nothing
 * until Global reports it is initialised. Resume and pause times go to the "statistics_run_time"
 * shared preferences.
 */
package com.fentenix.service.logs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fentenix.apppaysystem.Global;
import com.fentenix.service.debug.FileTracer;
import com.fentenix.service.protocol.AppInfo;
import com.fentenix.service.protocol.Header;
import com.fentenix.service.protocol.UserInfo;

import java.io.File;
import java.util.Map;

public final class PayLog extends PayTracer implements TraceLevel {
	public static Header sHeader = null;
	public static AppInfo sAppInfo = null;
	public static UserInfo sUserInfo = null;
	/**
	 * volatile so the double-checked lock in getInstance hands other threads a fully constructed
	 * instance.
	 */
	private static volatile PayLog instance = null;
	// 屏幕状态接收
	private static final BroadcastReceiver mScreenReceiver = new ScreenReceiver();

	/*
	 * 日志统计模块初始化
	 */
	protected PayLog() {
		// 日志统计拦截器初始
		fileTracer = new FileTracer(SERVICE_CONFIG);
		// 日志统计动作初始
		setInstance(this);
	}

	/**
	 * Zeroes both times in the same preferences file that saveResumeTime and savePauseTime write,
	 * and does nothing while Global has no context.
	 */
	public static void cleanRuntimeInfo() {
		Context context = Global.getContext();
		if (context != null) {
			SharedPreferences mSharePref = context.getSharedPreferences(
					"statistics_run_time", context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mSharePref.edit();
			editor.putLong("resume_time", 0l);
			editor.putLong("pause_time", 0l);
			// commit writes synchronously on the calling thread, and its boolean result is ignored
			// here.
			editor.commit();
		}
	}

	/**
	 * 静态调用进行日志保存
	 */
	public static void collect(String EventID, String netType, Map<?, ?> map) {
		// Events that arrive before init are dropped, not queued.
		if (Global.isIsInit()) {
			getInstance().trace(EventID, netType, map);
		}
	}

	/**
	 * 加载实例
	 */
	public static PayLog getInstance() {
		// The first check skips the lock once the instance exists. The second check, made inside
		// the lock, stops two threads that both saw null from each building an instance.
		if (instance == null) {
			synchronized (PayLog.class) {
				if (instance == null) {
					instance = new PayLog();
				}
			}
		}
		return instance;
	}

	/**
	 * 对外初始接口
	 */
	public static void init(Context context, Bundle bundle, Header header,
			AppInfo appInfo, UserInfo userInfo) {

		// Only the first call while uninitialised stores the info objects and requests a send with
		// delay 500. Later calls are ignored, even with different info.
		if (!Global.isIsInit()) {// 上下文对象初始化
			Global.init(context);

			initStatisticsInfo(header, appInfo, userInfo);
			sendStatisticsLog(500l);
		}
	}

	public static final void initStatisticsInfo(Header oHeader,
			AppInfo oAppInfo, UserInfo oUserInfo) {
		sHeader = oHeader;
		sAppInfo = oAppInfo;
		sUserInfo = oUserInfo;
	}

	public static void onResume() {
		saveResumeTime();
	}

	public static void onUserLeaveHint() {
		savePauseTime();
	}

	/**
	 * Returns null before init or when there is no tracer, and StatisticsUpload.run treats null as
	 * nothing to upload.
	 */
	public static File prepareReportLogFile() {
		if (Global.isIsInit() && getInstance().fileTracer != null) {
			return getInstance().fileTracer.getConfig().getCurrFile();
		}
		return null;
	}

	public static void registerScreenReceiver(Context context) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// Registered on the application context rather than on the passed component.
		context.getApplicationContext().registerReceiver(mScreenReceiver, filter);
	}

	static void savePauseTime() {
		Context context = Global.getContext();
		if (context != null) {
			SharedPreferences mSharePref = context.getSharedPreferences(
					"statistics_run_time", context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mSharePref.edit();
			editor.putLong("pause_time", System.currentTimeMillis());
			editor.commit();
		}
	}

	static void saveResumeTime() {
		Context context = Global.getContext();
		if (context != null) {
			SharedPreferences mSharePref = context.getSharedPreferences(
					"statistics_run_time", context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mSharePref.edit();
			editor.putLong("resume_time", System.currentTimeMillis());
			editor.commit();
		}
	}

	/**
	 * 立即发送统计日志
	 */
	public static void sendStatisticsLog() {
		// Same as sendStatisticsLog(0).
		if (Global.isIsInit() && getInstance().fileTracer != null) {
			getInstance().fileTracer.sendStatisticsLog(0l);
		}
	}

	public static void sendStatisticsLog(long delay) {
		if (Global.isIsInit() && getInstance().fileTracer != null) {
			getInstance().fileTracer.sendStatisticsLog(delay);
		}
	}
}
