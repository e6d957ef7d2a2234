/*
 * A click handler that opens the platform-coin recharge dialog for the given FloatHomeDialog and,
 * through its callback, refreshes that dialog's coin count.
 */
package com.belnotra.sysdk.ui.user

import android.view.View
import com.belnotra.sysdk.utils.DialogUtils

internal class OpenPlatCoinRechargeAction(private val dialog: FloatHomeDialog) :
    (View) -> Unit {
    override fun invoke(view: View) {
        DialogUtils.showPlatCoinRechargeDialog(dialog.mActivity) {
            dialog.refreshPlatCoinNum()
        }
    }
}
