package com.belnotra.sysdk.ui.user

import android.view.View

/**
 * 礼包列表加载失败重试
 */
class GiftListRetryClickListener(
    private val action: GiftListLoadFailedHandler
) : View.OnClickListener {
    override fun onClick(it: View) {
        action.dialog.getGiftList()
    }

}
