package com.belnotra.sysdk.ui.pay

import android.view.View
import com.belnotra.sysdk.utils.DialogUtils

//充值币
internal class InitListener17(private val activity: PayDialogActivity) : (View) -> Unit {
    override fun invoke(v: View) {
        DialogUtils.showPlatCoinRechargeDialog(activity, showTaskReward = true, taskRewardAmount = activity.mPayParams.origPrice, initData = activity.mPayInitEntity, onDismiss = {
            activity.refreshPlatCoinNum()
        })
    }
}
