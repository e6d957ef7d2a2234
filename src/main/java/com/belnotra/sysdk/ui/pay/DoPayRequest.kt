/*
 * Sends the payment order built from the PayDialogActivity's current state and hands the result
 * back to that activity. The amount, server, role and product fields, pay type, original price,
 * coupon and an MD5 of signSource all go into the request. On success the order id is saved and
 * the returned URL loaded; on failure the error code picks a dialog or a toast.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.PayEntity
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ToastUtils

// 发起网络请求，进行支付
internal class DoPayRequest(private val activity: PayDialogActivity, private val signSource: String) : (Network.Execute<PayEntity>) -> Unit {
    override fun invoke(execute: Network.Execute<PayEntity>) {
        execute.showDialog = true
        // The automatic error toast is turned off because onError below shows its own message for
        // every code.
        execute.showErrorToast = false
        execute.request(activity, RetrofitClient.api.pay(activity.mRealPayMoney.toString(), activity.mPayParams.serverID, activity.mPayParams.serverNAME, activity.mPayParams.roleID, activity.mPayParams.roleNAME, activity.mPayParams.productID, activity.mPayParams.productNAME, activity.mCurrentPayType.toString(), "1", activity.mPayParams.extension, activity.mPayParams.origPrice.toString(), activity.mCouponId, activity.mCouponMoney.toString(), sign = MD5Util.getMD5(signSource)))
        execute.onSuccess {
            // The order id is saved before the pay URL loads, so the activity holds it for any
            // step that follows.
            activity.mOrderId = it.orderID
            activity.loadPayUrl(it.url)
        }
        execute.onError {
            // Code "77" shows the anti-addiction dialog, "44" offers real-name verification, and
            // any other code only toasts the server message.
            when (it.code) {
                "77" -> {
                    DialogUtils.showAntiAddictionDialog(activity, "温馨提示", it.msg, true)
                }
                "44" -> {
                    DialogUtils.showCommonDialog2(activity, "温馨提示", it.msg, "返回游戏", "去认证") { _, dialog ->
                        dialog.dismissAllowingStateLoss()
                        // If there is no small-account or user info, empty strings are passed for
                        // the uid and the nickname.
                        val userinfo = UserHelper.smallUserInfo
                        DialogUtils.showRealNameDialog(activity, SmallUsername(userinfo?.app_uid
                                ?: "", UserHelper.userInfo?.nick_name
                                ?: ""), RealNameDialog.FROM_VISITOR_PAY)
                    }
                }
                else -> {
                    ToastUtils.showToast(activity, it.msg)
                }
            }
        }
    }
}
