/*
 * Switches the gift category on a tab click: it deselects all tabs, selects this one, hides its
 * red point, stores the new type on the dialog and refreshes.
 */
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
    private val listLoaded: GiftListLoadedHandler,
    private val viewList: ArrayList<View>,
    private val tvList: ArrayList<View>
) : View.OnClickListener {
    override fun onClick(it: View) {
        // Clicking the active category does nothing, which avoids a redundant refresh.
        if (listLoaded.dialog.mType == entity.type) return
        viewList.forEach { it.isSelected = false }
        tvList.forEach { it.isSelected = false }
        llContent.isSelected = true

        tvName.isSelected = true
        redPoint.gone()
        listLoaded.dialog.mType = entity.type
        // Clears the previous category's load-more footer before the refresh.
        listLoaded.dialog.mwListView.hideLoadMoreAllView()
        listLoaded.dialog.onRefresh()
    }

}
