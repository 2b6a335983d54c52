/*
 * Runs one-click-pay requests on a background thread and hands each outcome to a ResponseListener.
 * Each public call wraps its request in a RequestData and starts a RequestTask. onPreExecute
 * checks the network. doInBackground serializes and sends the request, then decodes, decrypts and
 * signature-checks the reply's "data" field. onPostExecute calls onSuccess or onFailure. The proxy
 * mode and the last request time live on the singleton and are shared by all tasks.
 */
package com.fentenix.cardpay.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fentenix.apppaysystem.Device;
import com.fentenix.apppaysystem.Global;
import com.fentenix.cardpay.PayContext;
import com.fentenix.cardpay.network.protocol.ProtocolKeys;
import com.fentenix.cardpay.network.protocol.common.KeyConfig;
import com.fentenix.cardpay.network.protocol.request.BaseRequest;
import com.fentenix.cardpay.network.protocol.request.OneClickPayConfirmRequest;
import com.fentenix.cardpay.network.protocol.request.OneClickPayQueryRequest;
import com.fentenix.cardpay.network.protocol.request.OneClickPayRequest;
import com.fentenix.cardpay.util.CodecUtil;
import com.fentenix.cardpay.util.CryptUtil;
import com.fentenix.cardpay.util.EventReporter;
import com.fentenix.cardpay.util.LogUtil;
import com.fentenix.cardpay.util.NetworkUtil;
import com.fentenix.service.network.Http;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {
    private static final String TAG = RequestManager.class.getSimpleName();
	private static RequestManager instance = new RequestManager();
	/**
	 * Starts as NeverTry, and the first send that returns a body switches it to Direct or
	 * ViaProxy; after that, only that route is used.
	 */
	private Http.HttpProxyMode proxyMode = Http.HttpProxyMode.NeverTry;
	/**
	 * Written just before each send and read by reportResult to measure elapsed time.
	 */
	public long lastRequestTime;
	
	private RequestManager() {
	}

	public synchronized static RequestManager getInstance() {
		return instance;
	}

	/**
	 * 发送指令请求
	 */
	private String sendRequest(HttpConnector connector, String action,String request, Hashtable<String, String> headers, int timeout) throws IOException {
		String rspData = null;

		// Example: on a WAP network where the direct send returns null, the default proxy is
		// tried; if that succeeds, the mode becomes ViaProxy and later calls skip the direct
		// attempt. If both fail, the mode stays NeverTry and the next call tries both again.
		switch (proxyMode) {
		case NeverTry: { // 直连，且有代理的话只试一次
			rspData = connector.send(action, request, headers, timeout ,null);
			if (rspData != null)
				proxyMode = Http.HttpProxyMode.Direct;

			else if (Device.Network.isWap()) {
				rspData = connector.send(action, request, headers, timeout ,Http.HttpProxy.Default);
				if (rspData != null)
					proxyMode = Http.HttpProxyMode.ViaProxy;
			}
			break;
		}
		case Direct: { // 1.优先直连,失败不再试
			rspData = connector.send(action, request, headers, timeout , null);
			break;
		}
		case ViaProxy: {
			rspData = connector.send(action, request, headers, timeout , Http.HttpProxy.Default);
			break;
		}
		}
		return rspData;
	}

	public void requestOneClickPay(OneClickPayRequest request, ResponseListener listener) {
		// All three overloads use the action "oneclickpay" and start the task at once; the
		// listener is called later from onPostExecute.
		new RequestTask(new RequestData("oneclickpay", request, listener)).execute();
	}

	public void requestOneClickPay(OneClickPayQueryRequest request, ResponseListener listener) {
		new RequestTask(new RequestData("oneclickpay", request, listener)).execute();
	}

	public void requestOneClickPay(OneClickPayConfirmRequest request, ResponseListener listener) {
		new RequestTask(new RequestData("oneclickpay", request, listener)).execute();
	}
	class RequestTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays false unless onPreExecute finds a network; doInBackground then does nothing, so
		 * both fields stay null and the listener gets the generic error.
		 */
		private boolean netAvailable = false;
		private RequestData data;

		public RequestTask(RequestData data) {
			super();
			this.data = data;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (netAvailable) {
				try {
					HttpConnector connector = new HttpConnector();
					Hashtable<String, String> headers = null;
					String request = data.request.toJsonString();
					updateRequestTime(data.request);
					String rtnString = sendRequest(connector, data.action, request, headers, 0);
					if (!TextUtils.isEmpty(rtnString)) {
					    LogUtil.debug(TAG, "doInBackground()" + "有响应数据,http resp=" + rtnString);
						JSONObject rootObject = new JSONObject(rtnString);
						if (rootObject.has("data")) {
							String respData = (String) rootObject.get("data");
							// 解码
							byte[] encrypted = CodecUtil.decode(respData);
							// The "data" string is decoded, then decrypted with CryptUtil's key;
							// the plaintext is expected to be a signature, a '#', and then the
							// JSON payload.
							byte[] decodedData = CryptUtil.decrypt(encrypted, CryptUtil.getKey().getBytes());
							String decryptedData = new String(decodedData);
							// 获取数字签名
							int pos = decryptedData.indexOf('#', 0);
							String sig = decryptedData.substring(0, pos);
							decryptedData = decryptedData.substring(pos + 1);
							// The signature is recomputed over the payload alone and compared
							// without regard to case.
							String computedSig = CodecUtil.digest(decryptedData );
							if (sig.equalsIgnoreCase(computedSig)) {
							    LogUtil.debug(TAG, "resp:src" + decryptedData);
								JSONObject jsonObject = new JSONObject(decryptedData);
								// A Body that carries an app ID is stored, with its public key, in
								// private preferences; neither response nor error is set, so
								// onPostExecute reports the generic error.
								if (jsonObject.has("Body") && jsonObject.getJSONObject("Body").has(KeyConfig.APP_ID)) {
									JSONObject obj = jsonObject.getJSONObject("Body");
									String appId = (String) obj.get(KeyConfig.APP_ID);
									String pubkey = (String) obj.get(KeyConfig.PUB_KEY);
									SharedPreferences preferences = Global.getContext().getSharedPreferences(KeyConfig.PREFS_NAME, Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences.edit();
									editor.putString(KeyConfig.APP_ID, appId);
									editor.putString(KeyConfig.PUB_KEY, pubkey);
									editor.commit();
								} else {
									reportResult(jsonObject);
									data.response = jsonObject;
								}
							} else {
								// 签名验证失败
								JSONObject errorJson = new JSONObject();
								// A signature mismatch gives code 102 under the empty key.
								errorJson.put("" , 102);
								errorJson.put("ErrorMsg" , "");
								data.error = errorJson;
							}
						} else if (rootObject.has("")) {
						    LogUtil.debug(TAG, "resp:src" + rootObject.toString());
							data.error = rootObject;
						}
					} else {
						LogUtil.error(TAG, "doInBackground() --- no response!!");
						data.response = null;
						data.error = createErrorJson();
					}
				} catch (Exception e) {
					// Network, parse, decrypt and cast failures all end in the generic -1 error.
					data.response = null;
					data.error = createErrorJson();
				}
			}
			return null;
		}
		/**
		 * Sends event "95" only when the reply has both RET and LOGIN_STATUS and RET is 0, with
		 * the login status as msg and the milliseconds since the last send as code; for example, a
		 * send at 1000 handled at 1350 gives code 350. A value that is not an Integer throws
		 * ClassCastException, which this catch does not take, so it reaches doInBackground's
		 * catch.
		 */
		private void reportResult(JSONObject json)
		{
            try
            {
                if(json != null  
                        && json.has(ProtocolKeys.RET) 
                        && json.has(ProtocolKeys.LOGIN_STATUS))
                {
                    Integer ret = (Integer) json.get(ProtocolKeys.RET);
                    Integer loginStatus = (Integer) json.get(ProtocolKeys.LOGIN_STATUS);
                    if(loginStatus != null && ret != null)
                    {
                        if(ret == 0)
                        {
                            long timeInterval = System.currentTimeMillis() - lastRequestTime;
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("msg", loginStatus + "");
                            params.put("code", timeInterval + "");
                            EventReporter.report("95", params);
                        }
                    }
                }
            }
            catch (JSONException e)
            {
            }
		}

		/**
		 * Generic failure: code -1 under the empty key, with an empty ErrorMsg.
		 */
		private JSONObject createErrorJson() {
			JSONObject errorJson = null;
			try {
				errorJson = new JSONObject();
				errorJson.put("" , -1);
				errorJson.put("ErrorMsg" , "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return errorJson;
		}

		private void updateRequestTime(BaseRequest request)
		{
		    lastRequestTime = System.currentTimeMillis();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		    LogUtil.debug(TAG, "netConnect = " + netAvailable);
			if (data != null && data.listener != null) {
				// A listener that throws from onSuccess is then called again through onFailure
				// with the generic error.
				if (data.response != null) {
					try {
						data.listener.onSuccess(data.response);
					} catch (Exception e) {
						e.printStackTrace();
						data.listener.onFailure(createErrorJson());
					}
				} else if (data.error != null) {
					data.listener.onFailure(data.error);
				} else {
					data.response = null;
					data.listener.onFailure(createErrorJson());
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, and relies on PayContext.init having
			// supplied a context.
			netAvailable = NetworkUtil.isNetworkAvailable(PayContext.getInstance().getContext());
		}
	}

	/**
	 * Carries one request through a task: doInBackground fills response or error, and
	 * onPostExecute reads them on the UI thread.
	 */
	static class RequestData {
		public String action;
		public BaseRequest request;
		public JSONObject response;
		public JSONObject error;
		public ResponseListener listener;
		public int retries = 0;

		public RequestData(String action, BaseRequest request,
				ResponseListener responseListener) {
			this.action = action;
			this.request = request;
			listener = responseListener;
		}
	}
}
