/*
 * Fetches payment setup data for PayDialogActivity from the original price and the given sign, and
 * passes the result to handlePayInit. On failure it turns mTvState into a retry button that calls
 * payInit again, and it reports the combined error text.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.utils.LogUtils

// 初始化支付信息
internal class PayInitRequest(private val activity: PayDialogActivity, private val sign: String) : (Network.Execute<PayInitEntity>) -> Unit {
    override fun invoke(execute: Network.Execute<PayInitEntity>) {
        // No loading dialog is shown; mTvState carries the loading text instead.
        execute.showDialog = false
        execute.onSuccess {
            activity.handlePayInit(it)
        }
        execute.onError {
            activity.mTvState.isEnabled = true
            activity.mTvState.text = "加载失败，点击重新加载"
            activity.mTvState.setOnClickListener { _ ->
                activity.mTvState.text = "加载中,请稍候..."
                // Disabling the view stops repeated taps from starting overlapping init requests
                // until an error enables it again.
                activity.mTvState.isEnabled = false
                activity.payInit()
            }
            // For example, msg "timeout" with originalErrMsg "x" gives "timeout===>x".
            val errMsg = "${it.msg}===>${it.originalErrMsg}"
            LogUtils.i("payInitError:$errMsg")
            activity.submitPayError(errMsg)
        }
        execute.request(activity, RetrofitClient.api.payInit(activity.mPayParams.origPrice.toString(), sign))
    }
}
