package com.garbeno.yzfgwoa.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * 聊天文字转为可显示的 Spannable
 */
public class SmileUtils {

    public static Spannable getSmiledText(Context context, String text) {
        return new SpannableString(text);
    }
}
