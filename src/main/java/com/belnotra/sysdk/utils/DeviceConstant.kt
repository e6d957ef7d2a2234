/*
 * Exposes device details read from the Android system, namely the ID, OS release, maker and model,
 * plus a machine code from the SDK repository, falling back to "00000000" when a lookup yields
 * nothing.
 */
package com.belnotra.sysdk.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils

import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface

/**
 * 获取设备信息的常量
 */
object DeviceConstant {
    fun getAndroid(context: Context): String {
        // A null lookup result returns "00000000".
        return Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: "00000000"
    }

    /**
     * These getters read Build on every access rather than caching.
     */
    @JvmStatic
    val SDK_VERSION: String
        get() = Build.VERSION.RELEASE

    @JvmStatic
    val MAKER: String
        get() = Build.MANUFACTURER

    @JvmStatic
    val MODEL: String
        get() = Build.MODEL

    @JvmStatic
    val mathine_code: String
        get() {
            val machineCode = SdkRepositoryInterface.getInstance().getMachineCode()
            // TextUtils.isEmpty treats null and "" alike, so both fall back to "00000000".
            return if (!TextUtils.isEmpty(machineCode)) machineCode else "00000000"
        }
}
