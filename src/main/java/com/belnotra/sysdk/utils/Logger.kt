/*
 * Wraps android.util.Log so that d, e and i write only while Config.LOG_ENABLE is true; d and e
 * always use the fixed TAG, while i takes the caller's tag.
 */
package com.belnotra.sysdk.utils

import android.util.Log

import com.belnotra.sysdk.common.Config

object Logger {
    @JvmStatic
    fun d(msg: String) {
        if (Config.LOG_ENABLE) {
            Log.d(TAG, msg)
        }
    }

    @JvmStatic
    fun e(msg: String) {
        if (Config.LOG_ENABLE) {
            Log.e(TAG, msg)
        }
    }

    const val TAG = "BelnoTraSDK"

    @JvmStatic
    fun i(tag: String, msg: String) {
        if (Config.LOG_ENABLE) {
            Log.i(tag, msg)
        }
    }
}
