/*
 * Throttles clicks by storing a per-view delay and last accepted click time as view tags;
 * clickListener records the delay and runs its block only when clickEnable accepts the click. It
 * also copies a string to the clipboard and shows a toast.
 */
package com.belnotra.sysdk.ext

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.belnotra.sysdk.utils.ToastUtils

private const val TRIGGER_DELAY_KEY = 1123461123
private const val TRIGGER_LAST_TIME_KEY = 1123460103

/**
 * Falls back to 600 ms when no Long tag has been stored.
 */
private var View.triggerDelay: Long
    get() = getTag(TRIGGER_DELAY_KEY) as? Long ?: 600L
    set(value) = setTag(TRIGGER_DELAY_KEY, value)

private var View.triggerLastTime: Long
    get() = getTag(TRIGGER_LAST_TIME_KEY) as? Long ?: 0L
    set(value) = setTag(TRIGGER_LAST_TIME_KEY, value)

/**
 * 点击间隔内只响应一次
 */
fun View.clickEnable(): Boolean {
    val now = System.currentTimeMillis()
    // With a 600 ms delay, a click at 1000 passes and one at 1400 is dropped; an untouched view
    // has last time 0, so its first click passes.
    if (now - triggerLastTime >= triggerDelay) {
        triggerLastTime = now
        return true
    }
    return false
}

/**
 * 防重复点击
 */
fun <T : View> T.clickListener(time: Long = 600L, block: (T) -> Unit) {
    triggerDelay = time
    setOnClickListener {
        if (clickEnable()) {
            block(this)
        }
    }
}

/**
 * 复制到剪贴板
 */
fun String.copyToClipboard(context: Context) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setText(this)
    ToastUtils.showToast(context, "已复制到粘贴板")
}
