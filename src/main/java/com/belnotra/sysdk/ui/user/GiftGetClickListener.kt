/*
 * Forwards a row click to the adapter's getGift, passing the stored position and that position's
 * giftList entry.
 */
package com.belnotra.sysdk.ui.user

import android.view.View

/**
 * 礼包点击事件
 */
class GiftGetClickListener(
    private val adapter: GiftListDialog.GiftAdapter,
    private val position: Int
): View.OnClickListener {
    override fun onClick(it: View) {
        adapter.getGift(position, adapter.giftList[position])
    }

}
