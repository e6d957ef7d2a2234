/*
 * Handles a failed gift list request: past the first page it flags a load-more error, otherwise it
 * shows a tap-to-retry message.
 */
package com.belnotra.sysdk.ui.user

import android.view.View
import com.belnotra.sysdk.http.exception.ApiException

/**
 * 礼包列表数据加载报错
 */
class GiftListLoadFailedHandler(
    val dialog: GiftListDialog
): (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        if (dialog.currentPage > 1) {
            dialog.mwListView.loadMoreError()
        }else {
            dialog.mTvState.visibility = View.VISIBLE
            dialog.mTvState.text = "加载失败，点我重试"
            dialog.mTvState.setOnClickListener(GiftListRetryClickListener(this))
        }
        // Ends the loading state in both cases.
        dialog.mwListView.setLoadCompleted()
    }

}
