/*
 * Watches password edits and calls visible() on the password-visibility icon whenever the field
 * becomes empty.
 */
package com.belnotra.sysdk.ui.login

import com.belnotra.sysdk.ext.TextWatchDsl
import com.belnotra.sysdk.ext.visible

class PwdVisibleIconWatch(private val dialog: LoginDialog) : (TextWatchDsl) -> Unit {
    override fun invoke(textWatch: TextWatchDsl) {
        //密码监听
        textWatch.afterTextChanged {
            // A null text gives a null length, which is not 0, so nothing changes.
            if (it?.length == 0) {
                dialog.mIvPwdVisible.visible()
            }
        }
    }
}
