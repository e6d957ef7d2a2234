package com.belnotra.sysdk.ui.user

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.entity.GiftTabEntity
import com.belnotra.sysdk.ext.gone

/**
 * 切换礼包类别
 */
class GiftTabClickListener(
    private val entity: GiftTabEntity,
    private val llContent: LinearLayout,
    private val tvName: TextView,
    private val redPoint: View,
    private val action: GiftListLoadedHandler,
    private val viewList: ArrayList<View>,
    private val tvList: ArrayList<View>
) : View.OnClickListener {
    override fun onClick(it: View) {
        if (action.dialog.mType == entity.type) return
        viewList.forEach { it.isSelected = false }
        tvList.forEach { it.isSelected = false }
        llContent.isSelected = true

        tvName.isSelected = true
        redPoint.gone()
        action.dialog.mType = entity.type
        action.dialog.mwListView.hideLoadMoreAllView()
        action.dialog.onRefresh()
    }

}
