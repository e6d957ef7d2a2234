/*
 * Shows a loading dialog whose style and layout are looked up by name, applying the outside-touch
 * and cancel flags, which both default to false.
 */
package com.belnotra.sysdk.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.belnotra.sysdk.utils.ResourceUtils

class LoadingDialog(val ctx: Context, private val canceledOnTouchOutside: Boolean = false, private val cancelable: Boolean = false) : Dialog(ctx, ResourceUtils.getStyleId(ctx,"mw_style_dialog_loading")) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceUtils.getLayoutId(ctx,"mw_loading"))
    }

    override fun onStart() {
        // The flags are applied on every start, so each show uses the constructor values.
        super.onStart()
        setCanceledOnTouchOutside(canceledOnTouchOutside)
        setCancelable(cancelable)
    }
}
