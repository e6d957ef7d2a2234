/*
 * Applies the saving-card choice when the card panel is confirmed, then switches the dialog back
 * to the coin recharge panel. With no card selected, it clears mSelectCardEntity and prices the
 * typed amount or the preset at full or discounted value. With a card selected, it stores the
 * SMCEntity, labels it and adds its price to the total. It writes mDenomination, mNeedPayAmount
 * and mSelectCardEntity, which AmountTextChangeAction later reads and overwrites.
 */
package com.belnotra.sysdk.ui.user

import android.view.View

import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.SMCEntity
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.invisible
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.ui.adapter.SmcAdapter

class SmcConfirmClickListener(
    private val smcAdapter: SmcAdapter,
    private val payInitEntity: PayInitEntity,
    private val dialog: PlatCoinRechargeDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (!smcAdapter.isSelect()) {
            dialog.mSelectCardEntity = null
            dialog.mTvSaveMoney.gone()
            dialog.mTvToSmc.visible()
            dialog.mwTvPaySmcTips.gone()
            if (dialog.mEtAmount.text.isNotEmpty()) {
                // A typed amount takes precedence over the preset denomination and is shown
                // without decimals. For example, typing 30 shows ¥30元.
                val coinNum: Int = dialog.mEtAmount.text.toString().toInt()
                dialog.mDenomination = coinNum.toFloat()
                dialog.mNeedPayAmount = dialog.mDenomination
                dialog.mTvPlatCoinNeedPayAmount.text = "¥${dialog.mNeedPayAmount.toInt()}元"
            } else {
                // A discount applies only when mDiscount is positive, scaling the preset by
                // mDiscount / 10. Otherwise the preset is paid in full.
                dialog.mNeedPayAmount = if (dialog.mDiscount > 0) {
                    dialog.mDenomination * (dialog.mDiscount / 10)
                } else {
                    dialog.mDenomination
                }
                dialog.mTvPlatCoinNeedPayAmount.text = "¥${dialog.mNeedPayAmount}元"
            }
        } else {
            // selectPosition is used as an index into payInitEntity.card, so the adapter's rows
            // must follow that list's order.
            val smcEntity = payInitEntity.card[smcAdapter.selectPosition] as SMCEntity
            // Week and month cards get a fixed label. Any other card shows its first_send_currency
            // as the saving.
            dialog.mTvSaveMoney.text = when {
                smcEntity.isWeekType() -> "已选择周卡"
                smcEntity.isMonthType() -> "已选择月卡"
                else -> "已省¥${smcEntity.first_send_currency}元"
            }
            dialog.mTvSaveMoney.visible()
            dialog.mTvToSmc.gone()
            dialog.mSelectCardEntity = smcEntity
            if (dialog.mEtAmount.text.isNotEmpty()) {
                val coinNum: Int = dialog.mEtAmount.text.toString().toInt()
                dialog.mDenomination = dialog.mEtAmount.text.toString().toFloat()
                // Example: typing 30 with a card priced 6 gives 30 + 6 = 36.0, shown as ¥36.0元.
                dialog.mNeedPayAmount = coinNum + smcEntity.price.toFloat()
            } else {
                dialog.mNeedPayAmount = if (dialog.mDiscount > 0) {
                    dialog.mDenomination * (dialog.mDiscount / 10) + smcEntity.price.toFloat()
                } else {
                    dialog.mDenomination + smcEntity.price.toFloat()
                }
            }
            dialog.mTvPlatCoinNeedPayAmount.text = "¥${dialog.mNeedPayAmount}元"
            dialog.mTvSmcSelectType.text = when {
                smcEntity.isWeekType() -> "已选择周卡"
                smcEntity.isMonthType() -> "已选择月卡"
                else -> "已省¥${smcEntity.first_send_currency}元"
            }
            dialog.mwTvPaySmcTips.visible()
            dialog.mwTvPaySmcTips.text = "省钱卡费用￥${smcEntity.price}同订单支付"
        }
        // Every path ends here. The coin panel is shown, the card panel is hidden but keeps its
        // space, and the title is reset.
        dialog.mLlPayCoinContent.visible()
        dialog.mLlSmcContent.invisible()
        dialog.mTvTitle.text = "充值平台币"
    }
}
