/*
 * Keeps one static Activity, replaced by each attachContext call and read by SdkConstants.
 */
package com.belnotra.sysdk.common.java;

import android.app.Activity;

/**
 * 上下文管理器
 */

public class ContextProvider {

    public static Activity context;

    public static void attachContext(Activity context) {
        ContextProvider.context = context;
    }
}
