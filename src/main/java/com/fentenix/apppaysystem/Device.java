package com.fentenix.apppaysystem;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Facts about the device the pay SDK runs on.
 */
public final class Device {
	public static final class Network {
		/**
		 * @return true when the active network is a mobile one reached through a WAP access point
		 */
		public static boolean isWap() {
			Context context = Global.getContext();
			if (context == null) {
				return false;
			}
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
				return false;
			}
			String apn = info.getExtraInfo();
			return apn != null && apn.toLowerCase().contains("wap");
		}
	}
}
