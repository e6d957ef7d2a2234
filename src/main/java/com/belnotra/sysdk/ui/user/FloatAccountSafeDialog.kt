/*
 * Shows an account-safety menu with a link to account cancellation, and back returns to the
 * account dialog.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils

internal class FloatAccountSafeDialog : BaseDialog() {

    override fun getLayoutName(): String {
        return "mw_float_account_safe"
    }

    override fun initData() {

    }

    override fun initView() {

    }

    override fun initListener() {
        setClickListener("ll_to_cancel_account") {
            // The cancel dialog opens before this one is dismissed.
            DialogUtils.showCancelAccountDialog(mActivity)
            dismissAllowingStateLoss()
        }

        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        DialogUtils.showAccountDialog(mActivity)
        super.onBackPressed()
    }

}
