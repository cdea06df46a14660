/*
 * Maps emoticon codes in chat text to drawables named smiley_1, smiley_2 and so on by their
 * position in CODES, and supplies the name list and the name-to-code lookup for the emoticon
 * panel.
 */
package com.garbeno.yzfgwoa.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.Arrays;
import java.util.List;

/**
 * 聊天文字转为可显示的 Spannable：表情代码显示为同名序号的表情图片
 */
public class SmileUtils {

    /** 表情代码，第 i 个对应图片 smiley_(i+1) */
    private static final String[] CODES = {"[微笑]", "[大笑]", "[眨眼]", "[难过]", "[生气]", "[惊讶]", "[赞]", "[握手]"};

    /** 表情图片的资源名，供表情栏 ExpressionAdapter 显示 */
    public static List<String> getNames() {
        String[] names = new String[CODES.length];
        for (int i = 0; i < CODES.length; i++) {
            names[i] = "smiley_" + (i + 1);
        }
        return Arrays.asList(names);
    }

    /** 表情图片资源名对应的表情代码 */
    public static String getCode(String name) {
        // The name must be one from getNames; any other gives index -1 and the array access throws
        // ArrayIndexOutOfBoundsException. Example: "smiley_3" is index 2, the third code.
        return CODES[getNames().indexOf(name)];
    }

    public static Spannable getSmiledText(Context context, String text) {
        Spannable span = new SpannableString(text);
        for (int i = 0; i < CODES.length; i++) {
            int resId = context.getResources().getIdentifier("smiley_" + (i + 1), "drawable", context.getPackageName());
            // The search resumes after the end of each match, so repeated codes each get their own
            // span: "[赞][赞]" gives spans 0..3 and 3..6.
            for (int at = text.indexOf(CODES[i]); at >= 0; at = text.indexOf(CODES[i], at + CODES[i].length())) {
                span.setSpan(new ImageSpan(context, resId), at, at + CODES[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
