/*
 * Reads the device identifier and the SIM subscriber identifier through TelephonyManager, mapping
 * a null result or a missing permission to "" so callers never get null.
 */
package com.garbeno.yzfgwoa.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 取手机设备标识（MEID）与 SIM 卡标识（IMSI）；无权限或无卡时为 ""
 */
public class CommonUtil {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMEID(Context context) {
        // Only SecurityException is caught; getDeviceId throws it when the phone permission is not
        // granted, and the method then returns "" instead of failing.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String meid = tm.getDeviceId();
            return meid == null ? "" : meid;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }
}
