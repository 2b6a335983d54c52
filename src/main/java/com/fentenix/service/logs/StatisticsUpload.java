/*
 * Background uploader that reads the current report log file line by line, each non-empty line
 * being one JSON event, and posts the events in batches of up to 200. Each batch is wrapped with
 * header, device, app and user info. Each POST tries the primary URL and then an optional backup,
 * and this instance remembers whether a direct or a proxied request worked. The outcome goes to an
 * optional Handler as 1026 (sent, or nothing to send) or 1027 (failure).
 */
package com.fentenix.service.logs;

import android.os.Handler;
import android.util.Log;

import com.fentenix.apppaysystem.DataUtils;
import com.fentenix.apppaysystem.Device;
import com.fentenix.service.network.Http;
import com.fentenix.service.protocol.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUpload implements Runnable {
	public static final String APP_INFO = "AppInfo";
	public static final String DEVICE_INFO = "DeviceInfo";
	public static String DEBUG_SERVER = "http://stats.example:8083/useractive";
	public static final String EVENT_ARRAY = "EventArray";
	public static final int EVENT_COUNT = 200;
	public static final String HEADER = "header";
	private static final String TAG = "TraceSender";
	public static final String USER_INFO = "UserInfo";

	/**
	 * Builds a fresh uploader with no backup URL and starts its thread at once.
	 */
	public static void send(String serverUrl, Handler handler) {
		new StatisticsUpload(serverUrl, handler).start();
	}

	private Handler mHandler = null;
	protected String backupServerUrl;
	private long endTime = -1, startTime = -1;
	private int level = -1;
	/**
	 * Starts at NeverTry, so the first send tries a direct request and, on WAP networks, a proxied
	 * one. Whichever succeeds is kept for every later send on this instance.
	 */
	private Http.HttpProxyMode proxyMode = Http.HttpProxyMode.NeverTry;
	protected String serverUrl;
	private Thread thread;

	/**
	 * 
	 * @param serverUrl
	 * @param handler
	 */
	public StatisticsUpload(String serverUrl, Handler handler) {
		this.serverUrl = serverUrl;
		this.mHandler = handler;
	}

	/**
	 * 数据发送模式
	 * 
	 * @param urlString
	 * @param method
	 * @param data
	 * @return
	 */
	private boolean doAutoWapSend(String urlString, String tag,
			String method, byte[] data) {
		boolean result = false;
		// A null or empty URL gives false without any request.
		if (urlString != null && urlString.length() > 0) {
			switch (proxyMode) {
			case Direct:
				result = Http.isSuccess(Http.doRequest(urlString, method, data,
						true, null, 60000, 60000, tag));
				break;
			case ViaProxy:
				result = Http.isSuccess(Http.doRequest(urlString, method, data,
						true, Http.HttpProxy.Default, 60000,
						60000, tag));
				break;
			case NeverTry:
				result = Http.isSuccess(Http.doRequest(urlString, method, data,
						true, null, 60000, 60000, tag));
				// Example: on a WAP network the direct request fails and the proxied one succeeds,
				// so the mode becomes ViaProxy and later batches go straight through the proxy.
				// Once set, the mode is never reset to NeverTry.
				if (result) {
					proxyMode = Http.HttpProxyMode.Direct;
				} else if (Device.Network.isWap()) {

					result = Http.isSuccess(Http.doRequest(urlString, method,
							data, true, Http.HttpProxy.Default,
							60000, 60000, tag));
					if (result) {
						proxyMode = Http.HttpProxyMode.ViaProxy;
					}
				}
				break;
			}
		}
		return result;
	}

	private boolean doSend(String method, byte[] data) {
		try {
			// Parsing only rejects a malformed primary URL, which fails the send without trying
			// the backup. A null URL throws here, and sendPassiveData turns that into false.
			new URI(getServerUrl());
		} catch (URISyntaxException ex) {
			ex.printStackTrace();
			return false;
		}
		boolean result = doAutoWapSend(getServerUrl(), null, method, data);
		if (!result) {
			String backupUrl = getBackupServerUrl();
			if (backupUrl != null) {
				result = doAutoWapSend(backupUrl, null, method, data);
			}
		}
		return result;
	}

	public String getBackupServerUrl() {
		return backupServerUrl;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public int getLevel() {
		return this.level;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public long getStartTime() {
		return this.startTime;
	}

	/**
	 * 执行数据文件批量推送
	 */
	@Override
	public void run() {
		Log.i(TAG, "BEGIN Upload with SERVER = " + this.serverUrl);
		// A missing or empty file is not an error and is reported as 1026.
		File log = PayLog.prepareReportLogFile();
		if (log == null || !log.exists() || log.length() == 0) {
			sendMessage(1026);
			Log.e(TAG, "Needn't upload statistics log~~~~");
			return;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(log));
			boolean succeed = true;
			JSONObject rpt = new JSONObject();
			// The info objects come from PayLog.init or initStatisticsInfo. A null one throws,
			// which is caught below and reported as 1027.
			rpt.put(HEADER, PayLog.sHeader.toJason());
			rpt.put(DEVICE_INFO, new DeviceInfo().toJason());
			rpt.put(APP_INFO, PayLog.sAppInfo.toJason());
			rpt.put(USER_INFO, PayLog.sUserInfo.toJason());
			String str = null;
			while (true) {
				JSONArray events = new JSONArray();
				int i = 0;
				// Blank lines count toward the 200 lines read per batch but add no event.
				for (; i < EVENT_COUNT; i++) {
					str = reader.readLine();
					if (str == null) {
						break;
					}
					if (str.length() > 0) {
						// A line that is not valid JSON ends the whole upload as 1027. Batches
						// posted before it stay posted.
						events.put(i, new JSONObject(str));
					}
				}
				if (events.length() > 0) {
					rpt.put(EVENT_ARRAY, events);
					// The same rpt object is reused: EVENT_ARRAY is replaced for each batch and
					// removed after a successful send.
					succeed = sendPassiveData(rpt.toString().getBytes());
					if (!succeed) {
						break;
					}
					rpt.remove(EVENT_ARRAY);
				}
				// str is null only once the file is exhausted, so a batch that stopped at 200
				// lines loops again. Example: 450 event lines are sent as 200, 200 and 50. With
				// exactly 400, the third pass reads nothing and sends nothing.
				if (str == null)
					break;
			}
			// succeed stays true if the file held only blank lines: nothing to send, reported as 1026.
			if (succeed) {
				sendMessage(1026);
				Log.i(TAG, "END paysdk statistics Upload SUCCESS!");
			} else {
				sendMessage(1027);
				Log.e(TAG, "END paysdk statistics Upload FAILED!");
			}
		} catch (IOException e) {
			sendMessage(1027);
			Log.e(TAG, "END paysdk statistics Upload FAILED!", e);
		} catch (JSONException e) {
			sendMessage(1027);
			Log.e(TAG, "END paysdk statistics Upload FAILED!", e);
		} catch (Exception ex) {
			sendMessage(1027);
			Log.e(TAG, "END Exception ERROR!", ex);
		} finally {
			// Closes the reader on every path, including early failures.
			DataUtils.closeDataObject(reader);
		}
	}

	/**
	 * 向Handler发送消息
	 * 
	 * @param what
	 */
	protected void sendMessage(int what) {
		if (this.mHandler != null) {
			// Drops any still-queued message with the same code, so only this latest result stays
			// pending.
			if (this.mHandler.hasMessages(what)) {
				this.mHandler.removeMessages(what);
			}
			this.mHandler.sendEmptyMessage(what);
		}
	}

	protected boolean sendPassiveData(byte[] data) {
		boolean result = false;
		try {
			// Any runtime error from doSend, such as a null primary URL, becomes a plain false.
			result = doSend("POST", data);
		} catch (Exception ex) {
			Log.e(TAG, "Trace Send Failed", ex);
			result = false;
		}
		return result;
	}

	public void setBackupServerUrl(String backupServerUrl) {
		this.backupServerUrl = backupServerUrl;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void start() {
		// A new Thread is made when none has run or the last one has finished; calling start while
		// it is still running does nothing.
		if (this.thread == null || this.thread.getState() == Thread.State.TERMINATED) {
			this.thread = new Thread(this, "paysdk.statistics.Upload");
		}
		if (!this.thread.isAlive()) {
			this.thread.start();
		}
	}
}
