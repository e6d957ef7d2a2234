/*
 * Shows long-duration toasts from any Context, with static entry points for Java callers.
 */
package com.belnotra.sysdk.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast

object ToastUtils {

    @JvmStatic
    fun showCenterToast(context: Context, msg: CharSequence) {
        val toast = Toast.makeText(context, msg, Toast.LENGTH_LONG)
        // Zero offsets keep the toast exactly at the screen centre.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    @JvmStatic
    fun showToast(context: Context, msg: CharSequence) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }
}
