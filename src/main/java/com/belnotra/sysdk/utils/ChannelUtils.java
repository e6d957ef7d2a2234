/*
 * Reads the channel id and an extension string from the application's manifest meta-data. A null
 * context, a missing key or any lookup failure yields an empty string.
 */
package com.belnotra.sysdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 渠道工具，从应用的meta-data读取渠道号和扩展参数
 */
public class ChannelUtils {

    public static final String DEFAULT_CHANNEL = "1";

    public static String getChannel(Context context) {
        String channel = getMetaData(context, "BELNOTRA_CHANNEL");
        // Falls back to channel 1 when the key is absent or empty.
        return channel.isEmpty() ? DEFAULT_CHANNEL : channel;
    }

    public static String getExt(Context context) {
        return getMetaData(context, "BELNOTRA_EXT");
    }

    private static String getMetaData(Context context, String key) {
        if (context == null) return "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // String.valueOf keeps numeric meta-data usable; an integer 5 becomes "5".
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }
}
