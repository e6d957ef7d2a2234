/*
 * Formats Unix times given in seconds, tests whether one falls on today, and reads the current
 * year, zero-based month and day of month from a new Calendar on each call, in the default time
 * zone. PreferencesHelper builds its stored dates from these three getters.
 */
package com.belnotra.sysdk.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static String formatData(String format, long times) {
        // Zero means no time and yields an empty string; other values are seconds, multiplied by
        // 1000 to get milliseconds.
        if (times == 0) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(times * 1000L);
    }

    public static String formatData(String format, String times) {
        // Null, empty, "0" or text that is not a long all give an empty string.
        if (TextUtils.isEmpty(times) || "0".equals(times)) {
            return "";
        }
        long time = 0;
        try {
            time = Long.valueOf(times);
        } catch (Exception e) {
            return "";
        }
        return formatData(format, time);
    }

    /**
     * 判断是否是今天
     *
     * @param times 秒
     */
    public static boolean isToday(long times) {
        Date date = new Date();
        // Three y letters still print the full year, so equal strings mean the same calendar day
        // in the default time zone.
        SimpleDateFormat dt = new SimpleDateFormat("yyyMMdd");
        String dtStr = dt.format(date);
        Date timeCurr = new Date(times * 1000);
        String timeCurrStr = dt.format(timeCurr);
        if (timeCurrStr.equals(dtStr)) {
            return true;
        }
        return false;
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        // Zero-based: January returns 0 and December 11.
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DATE);
    }
}
