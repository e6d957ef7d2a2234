package com.belnotra.sysdk.ui.login

import com.belnotra.sysdk.ext.TextWatchDsl
import com.belnotra.sysdk.ext.visible

class PwdVisibleIconWatch(private val dialog: LoginDialog) : Function1<TextWatchDsl, Unit> {
    override fun invoke(textWatch: TextWatchDsl) {
        //密码监听
        textWatch.afterTextChanged {
            if (it?.length == 0) {
                dialog.mIvPwdVisible.visible()
            }
        }
    }
}
