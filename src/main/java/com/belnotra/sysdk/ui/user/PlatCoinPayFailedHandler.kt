/*
 * Routes a payment failure by its string code. Code "44" opens a prompt whose confirm button
 * starts real-name verification through PayRealNameAction. Code "77" opens the anti-addiction
 * dialog. Any other code shows the server message as a toast. Every branch uses the dialog's
 * activity and the exception's msg.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ToastUtils

class PlatCoinPayFailedHandler(
    val dialog: PlatCoinRechargeDialog
) : (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        when (it.code) {
            "44" -> {
                DialogUtils.showCommonDialog2(
                    activity = dialog.mActivity,
                    title = "温馨提示",
                    msg = it.msg,
                    cancelText = "返回游戏",
                    confirmText = "去认证",
                    confirmListener = PayRealNameAction(this)
                )
            }
            "77" -> {
                DialogUtils.showAntiAddictionDialog(
                    activity = dialog.mActivity,
                    title = "温馨提示",
                    msg = it.msg,
                )
            }
            else -> {
                ToastUtils.showToast(dialog.mActivity, it.msg)
            }
        }
    }

}
