package com.belnotra.sysdk.ui.pay

import android.view.View

/**
 * 点击"每天领X平台币"：打开平台币充值弹窗并直接跳转到省钱卡页面（即 InitListener17）
 */
internal class SmcClickListener(private val activity: PayDialogActivity) : (View) -> Unit {
    override fun invoke(v: View) {
        InitListener17(activity).invoke(v)
    }
}
