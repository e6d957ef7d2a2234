/*
 * Applies a loaded gift page to GiftListDialog. On a response with more than one category, it
 * builds one tab per category, selects the first one and gives each a GiftTabClickListener. It
 * then replaces or appends the dialog's gift data and advances currentPage, or shows the empty or
 * end state.
 */
package com.belnotra.sysdk.ui.user

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.entity.GiftDataEntity
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.utils.ResourceUtils

/**
 * 礼包列表数据加载完成
 */
class GiftListLoadedHandler(
    val dialog: GiftListDialog
): (GiftDataEntity) -> Unit {
    override fun invoke(it: GiftDataEntity) {
        // The childCount check builds the tabs only once, so later pages and refreshes keep the
        // existing tabs.
        if (it.classify.size > 1 && dialog.mLlTab.childCount <= 0) {
            // Filled across the loop and handed to every tab listener, so one click can deselect
            // all the other tabs.
            val viewList = arrayListOf<View>()
            val tvList = arrayListOf<View>()
            it.classify.forEachIndexed { index, giftTab ->
                // 生成礼包分类tab
                val tabView = LayoutInflater.from(dialog.mActivity).inflate(
                    ResourceUtils.getLayoutId(
                        dialog.mActivity,
                        "mw_item_gift_tab"
                    ), null
                )
                val tvName = dialog.findView(tabView, "mw_tv_name") as TextView
                val llContent = dialog.findView(tabView, "mw_ll_content") as LinearLayout
                viewList.add(llContent)
                tvList.add(tvName)
                val redView = dialog.findView(tabView, "mw_red_point")
                tvName.text = giftTab.name
                // The red point shows only for categories not yet read.
                redView.setVisibleOrGone(!giftTab.isRead())
                if (index == 0) {
                    tvName.isSelected = true
                    llContent.isSelected = true
                }
                dialog.mLlTab.addView(tabView)
                tvName.setOnClickListener(
                    GiftTabClickListener(
                        giftTab,
                        llContent,
                        tvName,
                        redView,
                        this,
                        viewList,
                        tvList
                    )
                )
            }
        }
        dialog.mwListView.setLoadCompleted()
        dialog.mTvState.visibility = View.GONE
        if (!it.list.isNullOrEmpty()) {
            // Page 1 replaces the data, as on a refresh, and later pages append to it.
            if (dialog.currentPage <= 1) {
                dialog.mGiftDataList.clear()
            }
            dialog.mGiftDataList.addAll(it.list)
            dialog.mGiftAdapter.notifyDataSetChanged()
            // Advances only when items arrived, so the next request asks for the following page.
            dialog.currentPage++
        }else {
            // An empty first page means there are no gifts, and an empty later page means the end
            // of the list.
            if (dialog.currentPage <= 1) {
                dialog.mTvState.text = "暂无礼包"
                dialog.mTvState.visibility = View.VISIBLE
                // Drops any retry listener that GiftListLoadFailedHandler left on this text.
                dialog.mTvState.setOnClickListener(null)
            }else {
                dialog.mwListView.loadMoreEnd()
            }
        }
    }

}
