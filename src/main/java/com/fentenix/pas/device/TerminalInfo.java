/*
 * Builds a device fingerprint as the MD5 hex of either the IMEI or the CPU serial, concatenated
 * with the Android ID and the MAC address. getTerminalInfo logs the value and returns it.
 */
package com.fentenix.pas.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fentenix.pas.crypto.Md5Util;

public class TerminalInfo {

    private static final String TAG = TerminalInfo.class.getSimpleName();

    public static String getTerminalInfo(Context context) {
        String terminalId = computeTerminalHash(context);
        Log.i(TAG, "return terminal info3:" + terminalId);

        return terminalId;
    }

    /**
     * 生成终端唯一标识,md5(cpusn/imei+ANDROID_ID+mac)
     */
    private static String computeTerminalHash(Context context) {
        String result = null;

        String imei = DeviceUtils.getImei(context);
        // Read twice to check that the IMEI is stable between calls.
        String imei2 = DeviceUtils.getImei(context);
        boolean imeiAvailable = !TextUtils.isEmpty(imei);
        // getImei never returns null, so the second clause never holds: an empty IMEI, or two
        // reads that differ, lead to the CPU serial branch.
        if ((imeiAvailable && imei.equals(imei2)) || (!imeiAvailable && imei2 == null)) {
            // 优先取imei
            String tid = DeviceUtils.getImei(context) + DeviceUtils.getAndroidId(context) + DeviceUtils.getMacAddress(context);
            result = Md5Util.md5(tid, "UTF-8");
        } else {
            // 取cpu sn
            String tid = DeviceUtils.readCpuSerial() + DeviceUtils.getAndroidId(context) + DeviceUtils.getMacAddress(context);
            result = Md5Util.md5(tid, "UTF-8");
        }

        return result;
    }

}
