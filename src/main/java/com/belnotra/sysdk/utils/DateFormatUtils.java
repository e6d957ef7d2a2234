package com.belnotra.sysdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class DateFormatUtils {

    /**
     * @param timeMillis 毫秒时间戳
     * @param pattern    格式，如 yyyy-MM-dd HH:mm:ss
     */
    public static String formatTimeStamp(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
