/*
 * Handles push broadcasts: when the extras carry action 10001 and a payload, the bytes become a
 * JSON string whose type field picks a screen to open. Type 1 opens a parking detail along with
 * its distance from the location saved in preferences. Type 2 opens a billing detail for a payment
 * order.
 */
package com.fentenix.pas.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fentenix.pas.activitys.BillingDetailActivity;
import com.fentenix.pas.activitys.ParkingDetailActivity;
import com.fentenix.pas.utils.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	/**
	 * Empty or null payloads are ignored, and any type value other than "1" or "2" does nothing.
	 */
	private void handlePayload(Context context, String json) {
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try
		{
			JSONObject obj = new JSONObject(json);
			String type = obj.optString("type");
			if ("1".equals(type)) {
				String latitude = obj.optString("latitude");
				String longitude = obj.optString("longitude");
				// A missing or non-numeric coordinate makes parseDouble throw; the catch below
				// logs it and no screen opens.
				double lat = Double.parseDouble(latitude);
				double lon = Double.parseDouble(longitude);
				LatLng parkingLatLng = new LatLng(lat, lon);
				// The reference point is the latitude and longitude kept in preferences, not a
				// live location fix.
				latitude = PrefUtils.getString(context, "latitude");
				longitude = PrefUtils.getString(context, "longitude");
				lat = Double.parseDouble(latitude);
				lon = Double.parseDouble(longitude);
				LatLng currentLatLng = new LatLng(lat, lon);
				double distance = DistanceUtil.getDistance(currentLatLng, parkingLatLng);
				String parking_id = obj.optString("parking_id");
				String alias= obj.optString("alias");
				String city = PrefUtils.getString(context, "city");
				Intent parkingIntent = new Intent(context, ParkingDetailActivity.class);
				// NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP with
				// SINGLE_TOP reuses an existing instance, which then gets the extras through
				// onNewIntent.
				parkingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle bundle = new Bundle();
				bundle.putString("name",alias);
				bundle.putString("parking_id", parking_id);
				bundle.putDouble("distance", distance);
				bundle.putString("city", city);
				parkingIntent.putExtras(bundle);
				context.startActivity(parkingIntent);
			}else if ("2".equals(type)){
				String parkingOrderID = obj.optString("pay_order_id");
				Log.d("onNewIntent","发送前parOrderId:"+parkingOrderID);
				Intent billIntent = new Intent(context ,BillingDetailActivity.class);
				billIntent.setClass(context, BillingDetailActivity.class);
				billIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle data = new Bundle();
				data.putString("pay_order_id", parkingOrderID);
				billIntent.putExtras(data);
				context.startActivity(billIntent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// 10001: push message carrying payload data
		if (bundle.getInt("action") == 10001) {
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// The bytes are decoded with the platform's default charset.
				String data = new String(payload);
				Log.d("GetuiSdkDemo", "Got Payload:" + data);
				handlePayload(context, data);
			}
		}
	}

}
