/*
 * Registers AmountTextChangeAction as the afterTextChanged callback on the given TextWatchDsl,
 * passing itself so the action can reach the dialog.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.ext.TextWatchDsl

class AmountTextWatchSetup(val dialog: PlatCoinRechargeDialog) : (TextWatchDsl) -> Unit {
    override fun invoke(receiver: TextWatchDsl) {
        receiver.afterTextChanged(AmountTextChangeAction(this))
    }
}
