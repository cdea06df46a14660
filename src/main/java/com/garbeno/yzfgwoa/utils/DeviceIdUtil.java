/*
 * Returns Settings.Secure.ANDROID_ID as the device identifier, giving "" instead of null when the
 * setting is absent.
 */
package com.garbeno.yzfgwoa.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

/**
 * Android 10 起无法读取 IMEI/IMSI，改用 ANDROID_ID 作为设备标识
 */
public class DeviceIdUtil {

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
