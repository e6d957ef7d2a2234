/*
 * Runnable that asks the server whether the activity's current order is paid and, if so, has the
 * activity load the returned URL; errors and completion are ignored.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.ext.asyncCall
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.utils.MD5Util

/**
 * 查询支付结果
 */
internal class QueryPayResult(private val activity: PayDialogActivity) : Runnable {
    override fun run() {
        val orderId = activity.mOrderId
        if (orderId != null) {
            // The signed text is orderID=…&token=… with the client key appended; an absent user
            // leaves the token empty.
            val strSign = "orderID=$orderId&token=" + (UserHelper.userInfo?.token
                    ?: "") + SdkConstants.CLIENT_KEY
            val sign = MD5Util.getMD5(strSign)
            val call = RetrofitClient.api.payQuery(orderId, sign = sign)
            call.asyncCall(success = { info ->
                info.data?.let {
                    if (it.paySuccess) {
                        activity.loadPayUrl(it.url)
                    }
                }
            }, error = {

            }, complete = {

            })
        }
    }
}
