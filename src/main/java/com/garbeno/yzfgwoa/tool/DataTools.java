/*
 * Converts dp to pixels using the display density, rounding to the nearest pixel: 10dp at density
 * 1.5 gives 15.5, which truncates to 15.
 */
package com.garbeno.yzfgwoa.tool;

import android.content.Context;

public class DataTools {

    /** dp 转 px */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
