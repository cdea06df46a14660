/*
 * Formats a message timestamp relative to the device's current date in the default time zone.
 */
package com.garbeno.yzfgwoa.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * 聊天消息时间：今天只显示时分，昨天显示"昨天 时分"，今年显示月日，更早显示年月日
     */
    public static String getChatTime(long time) {
        Calendar msg = Calendar.getInstance();
        msg.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        String prefix = "";
        String pattern;
        if (msg.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else {
            // Days are only compared within one year: a message from 31 December read on 1 January
            // takes the year branch above and shows the full date, and a future time gives a
            // negative value and uses "MM-dd HH:mm".
            int days = now.get(Calendar.DAY_OF_YEAR) - msg.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                pattern = "HH:mm";
            } else if (days == 1) {
                prefix = "昨天 ";
                pattern = "HH:mm";
            } else {
                pattern = "MM-dd HH:mm";
            }
        }
        return prefix + new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
