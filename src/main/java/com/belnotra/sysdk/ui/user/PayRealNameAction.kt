/*
 * Confirm action for the real-name prompt shown after a failed payment. It dismisses that prompt
 * and opens the real-name dialog on the payment dialog's activity, tagged FROM_VISITOR_PAY.
 */
package com.belnotra.sysdk.ui.user

import android.widget.TextView

import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.widget.CommonDialog2

class PayRealNameAction(private val payFailure: PlatCoinPayFailedHandler) : (TextView, CommonDialog2) -> Unit {
    override fun invoke(view: TextView, dialog: CommonDialog2) {
        dialog.dismissAllowingStateLoss()
        val activity = payFailure.dialog.mActivity
        val smallInfo = UserHelper.smallUserInfo
        // Missing user records fall back to empty strings, so the real-name dialog still opens,
        // with a blank uid or nickname.
        val appUid = smallInfo?.app_uid ?: ""
        val nickName = UserHelper.userInfo?.nick_name ?: ""
        val user = SmallUsername(appUid, nickName)
        DialogUtils.showRealNameDialog(
            activity, user, RealNameDialog.FROM_VISITOR_PAY
        )
    }
}
