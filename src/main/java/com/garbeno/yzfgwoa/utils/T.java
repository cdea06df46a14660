/*
 * Shows a short or long Toast in one call; like Toast.makeText, it must run on a thread with a
 * Looper, normally the main thread.
 */
package com.garbeno.yzfgwoa.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 简写
 */
public class T {

    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
