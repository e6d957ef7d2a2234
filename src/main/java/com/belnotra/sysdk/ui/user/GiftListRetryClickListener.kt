/*
 * Tapping the retry text re-requests the gift list through the failure handler's dialog.
 */
package com.belnotra.sysdk.ui.user

import android.view.View

/**
 * 礼包列表加载失败重试
 */
class GiftListRetryClickListener(
    private val loadFailure: GiftListLoadFailedHandler
) : View.OnClickListener {
    override fun onClick(it: View) {
        loadFailure.dialog.getGiftList()
    }

}
