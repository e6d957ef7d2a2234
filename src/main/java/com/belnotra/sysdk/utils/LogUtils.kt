/*
 * Forwards debug and info messages to Logger, tagging info messages with Logger.TAG.
 */
package com.belnotra.sysdk.utils

object LogUtils {
    @JvmStatic
    fun d(msg: String) = Logger.d(msg)

    @JvmStatic
    fun i(msg: String) = Logger.i(Logger.TAG, msg)
}
