package com.fentenix.service.network;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import android.util.Log;

/**
 * Plain HTTP requests, sent directly or through the network's proxy.
 */
public final class Http {
	/**
	 * How a sender reaches the server: not yet tried, directly, or through the proxy.
	 */
	public enum HttpProxyMode {
		NeverTry, Direct, ViaProxy
	}

	/**
	 * An HTTP proxy. Default is the one the system sets for the current network (http.proxyHost
	 * and http.proxyPort), read when it is used.
	 */
	public static class HttpProxy {
		public static final HttpProxy Default = new HttpProxy();

		/**
		 * @return host:port, or null when the network has no proxy
		 */
		public String getHost() {
			String host = System.getProperty("http.proxyHost");
			if (host == null || host.length() == 0) {
				return null;
			}
			return host + ":" + System.getProperty("http.proxyPort", "80");
		}
	}

	private static final String TAG = "Http";

	/**
	 * Sends data (may be null) with the given method and reads the answer through.
	 * 
	 * @return the response code, or -1 when the server was not reached
	 */
	public static int doRequest(String urlString, String method, byte[] data,
			boolean json, HttpProxy proxy, int connectTimeout, int readTimeout,
			String tag) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlString);
			if (proxy != null) {
				String host = proxy.getHost();
				if (host == null) {
					return -1;
				}
				int colon = host.lastIndexOf(':');
				conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(host.substring(0, colon),
								Integer.parseInt(host.substring(colon + 1)))));
			} else {
				conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
			}
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod(method);
			if (json) {
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			}
			if (data != null) {
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				byte[] buf = new byte[1024];
				while (in.read(buf) != -1) {
				}
				in.close();
			}
			Log.i(TAG, (tag == null ? "" : tag + " ") + method + " " + urlString + " -> " + code);
			return code;
		} catch (Exception ex) {
			Log.e(TAG, (tag == null ? "" : tag + " ") + method + " " + urlString + " failed", ex);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static boolean isSuccess(int responseCode) {
		return responseCode >= 200 && responseCode < 300;
	}
}
