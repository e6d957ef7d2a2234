/*
 * Configures a Network.Execute to fetch the platform coin balance with the given sign, with error
 * toasts turned off, and on success updates the activity's balance label and stored amount.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.utils.ToastUtils

internal class RefreshPlatCoinRequest(private val activity: PayDialogActivity, private val showLoadingDialog: Boolean, private val sign: String, private val showToast: Boolean) : (Network.Execute<Int>) -> Unit {
    override fun invoke(execute: Network.Execute<Int>) {
        execute.showErrorToast = false
        execute.showDialog = showLoadingDialog
        execute.request(activity, RetrofitClient.api.refreshPlatCoin(sign = sign))
        execute.onSuccess {
            // The result is applied only when mLoadSuccess is set; otherwise it is dropped.
            if (activity.mLoadSuccess) {
                if (showToast) {
                    ToastUtils.showToast(activity, "刷新成功")
                }
                activity.mTvPlatCoinNum.text = "(余额${it}元)"
                activity.mPayInitEntity.platform_money = it
                // Recomputed from the new balance; for example, a balance of 10 against 12 to pay
                // gives false.
                activity.mPlatCoinEnoughToPay = activity.mPayInitEntity.platform_money >= activity.mRealPayMoney
            }
        }
    }
}
