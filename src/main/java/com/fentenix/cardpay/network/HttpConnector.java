/*
 * Sends a JSON body by HTTP POST and returns the response text. send picks the target URL. When a
 * proxy is given, send points the URL at the proxy host and passes the real host in an
 * x-online-host header. checkUrl then validates the URL, and postJson builds a new client with
 * 30-second connect and read timeouts and executes the post. Only a 200 status yields a body; send
 * returns null for an empty body or any failure.
 */
package com.fentenix.cardpay.network;

import android.text.TextUtils;

import com.fentenix.cardpay.util.LogUtil;
import com.fentenix.service.network.Http;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpConnector {
	private static final String TAG = HttpConnector.class.getSimpleName();
	private HttpClient client = null;
	private HttpPost post = null;
	private HttpResponse response = null;

	/**
	 * Each call replaces the client, post and response fields, so one instance holds the state of
	 * its latest post only.
	 */
	private String postJson( String url, String postInfo, Hashtable<String, String> parameters, final String hostname ){
		post = new HttpPost( url );
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter("charset", "UTF-8");
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);

		client = new DefaultHttpClient(httpParams);
		try{
			if(hostname != null && hostname.length() > 0)
				post.addHeader("x-online-host", hostname);
			post.addHeader("Content-Type", "application/json");
			post.addHeader("charset", "UTF-8");
			StringEntity postEntity = new StringEntity( postInfo.toString(), "UTF-8");
			post.setEntity(postEntity);
			
			// Every entry writes the same Body-Sign header and setHeader replaces it, so only the
			// last enumerated value is sent and the keys are ignored.
			if(parameters != null){
				Enumeration<String> keys = parameters.keys();
				while(keys.hasMoreElements()){
					String key = keys.nextElement();
					String value = parameters.get(key);
					post.setHeader("Body-Sign", value);
				}
			}

			response = client.execute(post);

			/*Checking response */
			if(response.getStatusLine().getStatusCode() == 200){
				HttpEntity entity = response.getEntity();
				return EntityUtils.toString(entity);
			}
		} catch ( Exception e ) {
			// Any failure, including a connect or read timeout, is rethrown unchecked; send
			// catches it and returns null.
			throw new RuntimeException(e);
		}
		return null;
	}


	public HttpConnector() {
	}

	public static void checkUrl(String url) {
		LogUtil.debug(TAG, "url : " + url);
		if (url.indexOf("://") == -1)
			throw new IllegalArgumentException(url + " is not an right http url,no '://'");
		if (!url.startsWith("http"))
			throw new IllegalArgumentException(url + " is not an right http url,no \"http\"");
	}

	public String send(String action, String postInfo, Hashtable<String, String> parameters, int connectTimeout, Http.HttpProxy proxy)throws IOException {
		String msg = null;
		String strUrl;
		if (action.equalsIgnoreCase("oneclickpay")) {
			strUrl = "";
		} else {
			strUrl = "";
		}
		URI uri;
		String hostname = null;
		try {
			uri = new URI(strUrl);
		} catch (URISyntaxException e2) {
			e2.printStackTrace();
			// A URL that cannot be parsed ends the call with null before anything is sent.
			return msg;
		}
		if (proxy != null) {
			String proxyUrl = "http://" + proxy.getHost() + uri.getPath();
			if (uri.getPort() != -1) {
				hostname = uri.getHost() + ":" + uri.getPort();
			} else {
				hostname = uri.getAuthority();
			}
			strUrl = proxyUrl;
		}
		checkUrl(strUrl + "");
		try {
		    LogUtil.debug("HttpConnectWrapper", postInfo + "");
			msg = postJson(strUrl + "", postInfo, parameters, hostname);
		    LogUtil.debug("HttpConnectWrapper", postInfo + "");
			if (TextUtils.isEmpty(msg))
				return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
}
