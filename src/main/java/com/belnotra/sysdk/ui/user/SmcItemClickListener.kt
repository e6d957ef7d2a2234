/*
 * Toggles a saving-card selection in the card list and updates the card panel's preview of the
 * charge. Tapping a new row makes it the adapter's selectPosition, shows its price and type label
 * and reveals the fee line. Tapping the selected row again resets the preview. The choice reaches
 * the dialog's totals only when SmcConfirmClickListener runs.
 */
package com.belnotra.sysdk.ui.user

import android.view.View
import android.widget.AdapterView

import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.SMCEntity
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.ui.adapter.SmcAdapter

class SmcItemClickListener(
    private val smcAdapter: SmcAdapter,
    private val payInitEntity: PayInitEntity,
    private val dialog: PlatCoinRechargeDialog
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Tapping the selected card again clears the selection
        if (smcAdapter.selectPosition == position) {
            // -1 marks no selection. notifyDataSetChanged redraws the rows so they reflect the new
            // selectPosition.
            smcAdapter.selectPosition = -1
            smcAdapter.notifyDataSetChanged()
            dialog.mTvSmcPayAmount.text = "¥0元"
            dialog.mTvSmcPayValue.text = "省钱卡费用￥0同订单支付"
            dialog.mTvSmcPayValue.gone()
            dialog.mTvSmcSelectType.text = "应付金额："
        } else {
            smcAdapter.selectPosition = position
            smcAdapter.notifyDataSetChanged()
            // The tapped position indexes payInitEntity.card directly, so list rows and cards must
            // line up one to one.
            val smcEntity = payInitEntity.card[position] as SMCEntity
            dialog.mTvSmcPayAmount.text = "¥${smcEntity.price}元"
            dialog.mTvSmcPayValue.text = "省钱卡费用￥${smcEntity.price}同订单支付"
            // Week and month cards are labelled by type; any other card gets a generic "selected"
            // label.
            dialog.mTvSmcSelectType.text = when {
                smcEntity.isWeekType() -> "周卡："
                smcEntity.isMonthType() -> "月卡："
                else -> "已选择"
            }
            dialog.mTvSmcPayValue.visible()
        }
    }

}
