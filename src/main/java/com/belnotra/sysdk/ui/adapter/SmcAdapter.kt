/*
 * Backs a list of purchasable cards: each row shows an SMCEntity's name, price, bonus currency and
 * a weekly or monthly label, and marks one row as selected. The selection lives in selectPosition,
 * which starts on the last weekly card and is read only when a row is bound. A caller that changes
 * it must ask the list to redraw (for example via notifyDataSetChanged) before the highlight
 * moves. Layout, view, drawable and id lookups all go through ResourceUtils by name at runtime.
 */
package com.belnotra.sysdk.ui.adapter

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belnotra.sysdk.entity.SMCEntity
import com.belnotra.sysdk.ext.setVisibleOrInvisible
import com.belnotra.sysdk.utils.ResourceUtils

class SmcAdapter(private val mActivity: Activity, private val cardList: List<SMCEntity>) :
    BaseAdapter() {

    /**
     * Index of the highlighted row, or -1 when nothing is selected; any caller may set it.
     */
    var selectPosition = -1

    init {
        // Preselect the last weekly card in the list
        cardList.forEachIndexed { index, entity ->
            if (entity.isWeekType()) {
                // Later matches overwrite earlier ones: for [month, week, week] this ends at 2,
                // and with no weekly card it stays -1.
                selectPosition = index
            }
        }
    }

    override fun getCount(): Int {
        return cardList.size
    }

    override fun getItem(position: Int): SMCEntity {
        return cardList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Standard holder pattern: a new row is inflated and its views looked up once, then recycled
     * rows reuse the holder kept in the tag.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val holder: VHolder
        if (view == null) {
            holder = VHolder()
            view = LayoutInflater.from(mActivity)
                .inflate(ResourceUtils.getLayoutId(mActivity, "mw_item_smc"), parent, false)
            holder.tvValue = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_value"))
            holder.tvName = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_name"))
            holder.tvSubTitle1 =
                view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_sub_title1"))
            holder.tvSubTitle2 =
                view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_sub_title2"))
            holder.tvMoney = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_money"))
            holder.flContent = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_ll_content"))
            holder.ivRecommend =
                view.findViewById(ResourceUtils.getViewId(mActivity, "mw_iv_label_recommend"))
            holder.ivChecked = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_iv_check"))
            view.tag = holder
        } else {
            holder = view.tag as VHolder
        }

        val entity = cardList[position]
        holder.tvValue?.text = entity.goods_name
        // Only an entity that is monthly and not weekly reads as monthly ("月卡"); one flagged as
        // both, or as neither, reads as weekly ("周卡").
        holder.tvName?.text = if (!entity.isWeekType() && entity.isMonthType()) "月卡" else "周卡"
        holder.tvMoney?.text = "¥${entity.price}"
        holder.tvSubTitle1?.text = "开通即返${entity.first_send_currency}平台币"
        // The first-purchase bonus line shows only when first_send_currency is non-zero.
        holder.tvSubTitle1?.setVisibleOrInvisible(entity.first_send_currency != 0)
        holder.ivRecommend?.setVisibleOrInvisible(entity.isMonthType())
        holder.tvSubTitle2?.text = "每天额外领${entity.day_send_currency}平台币"
        // Background and check icon are set on every bind, selected or not, so a recycled row
        // never keeps another position's highlight.
        holder.flContent?.background = ContextCompat.getDrawable(
            mActivity, ResourceUtils.getDrawableId(
                mActivity,
                if (selectPosition == position) "mw_bg_smc_sel" else "mw_bg_smc_nor"
            )
        )
        holder.ivChecked?.setImageResource(
            ResourceUtils.getDrawableId(
                mActivity,
                if (selectPosition == position) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"
            )
        )

        return view
    }

    inner class VHolder {
        var tvValue: TextView? = null
        var tvName: TextView? = null
        var tvSubTitle1: TextView? = null
        var tvSubTitle2: TextView? = null
        var tvMoney: TextView? = null
        var flContent: LinearLayout? = null
        var ivRecommend: ImageView? = null
        var ivChecked: ImageView? = null
    }

    /**
     * True once any row is selected, either by the weekly preselection or by a caller.
     */
    fun isSelect() = selectPosition != -1

}
