/*
 * Reads device identifiers and the app version code, each with a fixed fallback ("", sixteen zeros
 * or 1) when the value is unavailable. The IMEI, Android ID and MAC getters never return null,
 * since each turns null into "". TerminalInfo combines these values into a terminal hash.
 */
package com.fentenix.pas.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * 读取cpuSerial
     */
    public static String readCpuSerial() {
        // Returned when no Serial line is found or reading fails.
        String cpuSerial = "0000000000000000";
        Process process = null;
        try {
            // Runs a child process and parses its output line by line.
            process = Runtime.getRuntime().exec(
                    "cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(
                    process.getInputStream());
            LineNumberReader input = new LineNumberReader(
                    ir);
            String str;

            // Reads at most 99 lines and stops early at the end of the output.
            for (int i = 1; i < 100; i++) {
                str = input.readLine();
                if (str != null) {

                    // For a line such as "Serial : abc123", the text after the first colon is
                    // trimmed to "abc123".
                    if (str.indexOf("Serial") > -1) {
                        cpuSerial = str.substring(
                                str.indexOf(":") + 1,
                                str.length()).trim();
                        break;
                    }

                } else {
                    break;
                }
            }
        } catch (IOException ex) {
            // Only IOException is caught; anything else propagates, and the finally block still
            // destroys the process.
            Log.e(TAG, ex.toString());
        } finally {
            if (process != null) {
                // Destroying the process in finally ends the child process on every path.
                process.destroy();
            }
        }

        return cpuSerial;

    }

    /**
     * 获取IMEI
     */
    public static String getImei(Context context) {
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        // Reading the device ID needs the phone-state permission; without it the platform throws.
        // A null result is turned into "" below.
        imei = telephonyManager.getDeviceId();

        if (imei == null) {
            imei = "";
        }
        return imei;
    }


    /**
     * 获取AndroidID
     */

    public static String getAndroidId(Context context) {
        // Reads the Android ID name through Settings.System; null becomes "".
        String androidId = android.provider.Settings.System.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        return androidId;
    }

    /**
     * 获取MAC
     */
    public static String getMacAddress(Context context) {
        String mac = "";
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Either a missing Wi-Fi service or missing connection info leads to "".
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        mac = info != null ? info.getMacAddress() : "";
        if (mac == null) {
            mac = "";
        }
        return mac;
    }

    /**
     * 获取应用VersionCode
     */
    public static int getVersionCode(Context mContext) {
        // Stays 1 if the package lookup fails; any exception is swallowed.
        int versionCode = 1;
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }
}
