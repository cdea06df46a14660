/*
 * Date helpers that read the current date from a fresh default Calendar on each call.
 */
package com.garbeno.yzfgwoa.common;

import java.util.Calendar;

/**
 * 日期工具
 */
public class MyTime {

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 当前月份，1-12 */
    public static int getCurrentMonth() {
        // Calendar.MONTH is zero-based, so adding 1 turns January's 0 into 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @param monthOfYear 0-11，与DatePicker一致
     * @return yyyy-MM-dd
     */
    public static String getDate(int year, int monthOfYear, int dayOfMonth) {
        // Converts the 0-based month back to 1-12 and zero-pads each part, e.g. (7, 0, 5) gives
        // 0007-01-05.
        return String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
    }
}
