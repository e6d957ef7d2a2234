/*
 * Passes a click to onLazyClick only for a non-null view whose clickEnable() returns true.
 */
package com.belnotra.sysdk.ext

import android.view.View

interface OnLazyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        if (v != null) {
            if (v.clickEnable()) {
                onLazyClick(v)
            }
        }
    }
    fun onLazyClick(v:View)
}
