/*
 * Short logging helpers: i and e tag the message with the given class's simple name, while d
 * always uses the fixed tag "yzfgwoa".
 */
package com.garbeno.yzfgwoa.utils;

import android.util.Log;

/**
 * Log 简写
 */
public class L {

    private static final String TAG = "yzfgwoa";

    public static void i(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), msg);
    }

    public static void e(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
