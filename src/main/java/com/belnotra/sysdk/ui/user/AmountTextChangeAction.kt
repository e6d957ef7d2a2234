/*
 * Recomputes the recharge dialog's amounts each time the typed amount changes. It calls
 * resetAllSelectAmountView, parses the text into mDenomination, then adds the selected card's
 * price to mNeedPayAmount if a card is chosen.
 */
package com.belnotra.sysdk.ui.user

import android.text.Editable

import com.belnotra.sysdk.ext.visible

class AmountTextChangeAction(private val setup: AmountTextWatchSetup) : (Editable?) -> Unit {
    override fun invoke(editable: Editable?) {
        val dialog = setup.dialog
        dialog.resetAllSelectAmountView()
        // Blank or non-numeric text becomes 0f, so typing "abc" shows ¥0元.
        dialog.mDenomination =
            editable?.toString()?.trim()?.toFloatOrNull() ?: 0f
        dialog.mNeedPayAmount =
            dialog.mSelectCardEntity?.let { dialog.mDenomination + it.price.toFloat() }
                ?: dialog.mDenomination
        // Without a card the total is shown as a whole number, such as ¥30元. With a card the Float
        // is kept, such as ¥36.0元.
        dialog.mTvPlatCoinNeedPayAmount.text = if (dialog.mSelectCardEntity == null) {
            "¥${dialog.mNeedPayAmount.toInt()}元"
        } else {
            "¥${dialog.mNeedPayAmount}元"
        }
        if (dialog.mSelectCardEntity != null) {
            dialog.mwTvPaySmcTips.visible()
            dialog.mwTvPaySmcTips.text =
                "省钱卡费用￥${dialog.mSelectCardEntity?.price}同订单支付"
        }
    }
}
