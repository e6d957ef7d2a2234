/*
 * Opens the platform-coin recharge dialog directly on its card page, priced from the pay screen's
 * original price, and refreshes that screen's coin balance once the dialog closes.
 */
package com.belnotra.sysdk.ui.pay

import android.view.View
import com.belnotra.sysdk.utils.DialogUtils

/**
 * 点击"每天领X平台币"：打开平台币充值弹窗并直接跳转到省钱卡页面
 */
internal class SmcClickListener(private val activity: PayDialogActivity) : (View) -> Unit {
    override fun invoke(v: View) {
        DialogUtils.showPlatCoinRechargeDialog(activity, toSmcPage = true, goodsPrice = activity.mPayParams.origPrice, initData = activity.mPayInitEntity, onDismiss = {
            activity.refreshPlatCoinNum()
        })
    }
}
