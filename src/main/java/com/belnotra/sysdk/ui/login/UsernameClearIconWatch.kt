/*
 * Shows or hides the username clear icon from the username field's length after each edit.
 */
package com.belnotra.sysdk.ui.login

import android.view.View
import com.belnotra.sysdk.ext.TextWatchDsl

class UsernameClearIconWatch(private val dialog: LoginDialog) :
    (TextWatchDsl) -> Unit {
    override fun invoke(textWatch: TextWatchDsl) {
        //账号清空按钮的显隐
        textWatch.afterTextChanged {
            // Null text counts as length 0, and INVISIBLE keeps the icon's layout space.
            dialog.mIvUsernameClear.visibility = if ((it?.length ?: 0) > 0) View.VISIBLE else View.INVISIBLE
        }
    }
}
