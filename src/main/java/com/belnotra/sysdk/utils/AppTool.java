/*
 * Returns a device identifier: ANDROID_ID when readable, otherwise a random UUID without dashes,
 * saved in preferences so later calls return the same value.
 */
package com.belnotra.sysdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备相关工具
 */
public class AppTool {

    /**
     * 机器码：ANDROID_ID，取不到时使用保存的UUID
     */
    public static String getImei(Context context) {
        String id = null;
        try {
            if (context != null) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception ignored) {
        }
        if (!TextUtils.isEmpty(id)) return id;
        // Without preferences, a fresh UUID comes back on every call and nothing is stored.
        if (PreferencesHelper.sp == null) return UUID.randomUUID().toString().replace("-", "");
        id = PreferencesHelper.getImei();
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            PreferencesHelper.setImei(id);
        }
        return id;
    }
}
