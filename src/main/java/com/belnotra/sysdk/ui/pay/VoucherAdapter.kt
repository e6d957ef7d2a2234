/*
 * Binds a list of Voucher entries to list rows through a BaseAdapter, looking up layouts, views
 * and drawables by resource name through ResourceUtils. getView inflates or reuses a row, keeps
 * its child views in a VHolder stored as the row's tag, fills in the texts, then picks backgrounds
 * and icons from the voucher's isUse state, the shared selectPosition and the voucher's own
 * isClick flag. Code that changes selectPosition must call notifyDataSetChanged before rows
 * redraw. The arrow click flips isClick on the list entry and triggers that redraw itself.
 */
package com.belnotra.sysdk.ui.pay

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.entity.Voucher
import com.belnotra.sysdk.utils.DateFormatUtils
import com.belnotra.sysdk.utils.ResourceUtils

class VoucherAdapter(
    private val activity: Activity,
    private val voucherList: List<Voucher>
) : BaseAdapter() {

    companion object {
        /**
         * Sentinel for selectPosition; it can never equal a real position because positions start
         * at zero.
         */
        const val NO_SELECT_VOUCHER_POSITION = -1
    }

    // Position of the chosen voucher, or NO_SELECT_VOUCHER_POSITION when none is chosen
    var selectPosition: Int = NO_SELECT_VOUCHER_POSITION

    override fun getCount(): Int {
        return voucherList.size
    }

    override fun getItem(position: Int): Voucher {
        return voucherList[position]
    }

    /**
     * The row id is just the position, so ids are not stable if the list order changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val holder: VHolder
        val view: View

        // A recycled row already carries a VHolder in its tag, so lookups by resource name happen
        // only when a new row is inflated.
        if (convertView == null) {
            holder = VHolder()
            view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "mw_item_voucher"), parent, false
            )
            holder.tvVoucherMoney = findView(view, "mw_tv_voucher_money")
            holder.tvVoucherOrderMoney = findView(view, "mw_tv_voucher_order_money")
            holder.tvName = findView(view, "mw_tv_name")
            holder.tvValidity = findView(view, "mw_tv_validity")
            holder.tvGameName = findView(view, "mw_tv_game_name")
            holder.tvDesc = findView(view, "mw_tv_desc")
            holder.llLeft = findView(view, "mw_ll_left")
            holder.llRight = findView(view, "mw_ll_right")
            holder.mwSpace = findView(view, "mw_space")
            holder.mwSelect = findView(view, "mw_iv_select")
            holder.mwIvArrow = findView(view, "mw_iv_arrow")
            holder.viewDescBg = findView(view, "mw_view_desc_bg")
            holder.tvFirstPayVoucher = findView(view, "mw_tv_first_pay_voucher")
            view.tag = holder
        } else {
            holder = convertView.tag as VHolder
            view = convertView
        }

        val voucher = voucherList[position]

        holder.tvVoucherMoney?.text = voucher.money.toString()
        holder.tvVoucherOrderMoney?.text = voucher.order_text
        holder.tvName?.text = voucher.type_text
        holder.tvValidity?.text = voucher.validity
        // The game-restriction text built here is repeated as a line of the expandable description
        // below.
        holder.tvGameName?.text = "仅限《${voucher.game_name}》使用"

        holder.tvDesc?.text = StringBuilder().run {

            // receive_time is multiplied by 1000 before formatting, so a value of 5 is passed as
            // 5000.
            append(
                "·领取时间：${
                    DateFormatUtils.formatTimeStamp(
                        voucher.receive_time * 1000,
                        "yyyy-MM-dd HH:mm:ss"
                    )
                }".plus("\n")
            )
            append("·适用范围：仅限《${voucher.game_name}》使用".plus("\n"))
            append("·使用条件：${voucher.remark_text}".plus("\n"))
            append("使用方法：".plus("\n"))
            // The remark uses "</br>" as its line break, and the TextView needs real newlines
            // instead.
            append(voucher.remark.replace("</br>","\n"))
            toString()
        }
        // A row looks active only if its voucher is usable and either no voucher is chosen or this
        // one is. For example, with selectPosition = 2 only row 2 stays yellow, and a usable
        // voucher at row 0 turns gray.
        holder.llLeft?.background = ContextCompat.getDrawable(
            activity,
            ResourceUtils.getDrawableId(
                activity,
                if (voucher.isUse() && (selectPosition == NO_SELECT_VOUCHER_POSITION || selectPosition == position)) "mw_bg_item_coupon_left_yellow" else "mw_bg_item_coupon_left_gray"
            )
        )
        holder.llRight?.background = ContextCompat.getDrawable(
            activity,
            ResourceUtils.getDrawableId(
                activity,
                if (voucher.isUse() && (selectPosition == NO_SELECT_VOUCHER_POSITION || selectPosition == position)) "mw_bg_item_coupon_right_white" else "mw_bg_item_coupon_right_gray"
            )
        )
        holder.mwSelect?.visibility =
            if (voucher.isUse() && (selectPosition == NO_SELECT_VOUCHER_POSITION || selectPosition == position)) View.VISIBLE else View.INVISIBLE
        // This icon shows chosen or not chosen from selectPosition alone, but the line above hides
        // it on inactive rows.
        holder.mwSelect?.setImageResource(
            ResourceUtils.getDrawableId(
                activity,
                if (selectPosition == position) "mw_ic_voucher_select" else "mw_ic_voucher_un_select"
            )
        )
        // The arrow colour follows the same active test, and its direction follows isClick: up
        // when the description is open, down when it is closed.
        holder.mwIvArrow?.setImageResource(
            ResourceUtils.getDrawableId(
                activity, if (voucher.isUse() && (selectPosition == NO_SELECT_VOUCHER_POSITION || selectPosition == position)) {
                    if (voucher.isClick) "mw_ic_arrow_coupon_orange_up" else "mw_ic_arrow_coupon_orange_down"
                } else {
                    if (voucher.isClick) "mw_ic_arrow_coupon_gray_up" else "mw_ic_arrow_coupon_gray_down"
                }
            )
        )
        holder.tvDesc?.visibility = if (voucher.isClick) View.VISIBLE else View.GONE
        holder.viewDescBg?.visibility = if (voucher.isClick) View.VISIBLE else View.GONE
        holder.tvFirstPayVoucher?.visibility = if (voucher.isFirstPayVoucher()) View.VISIBLE else View.GONE

        // The listener is set again on every bind, so the captured position always matches the
        // row's current item.
        holder.mwIvArrow?.setOnClickListener {

            voucherList[position].isClick = !voucherList[position].isClick
            notifyDataSetChanged()
        }

        // The spacer shows only on the last row, which gives the end of the list extra room.
        holder.mwSpace?.visibility = if (position == voucherList.size - 1) View.VISIBLE else View.GONE

        return view
    }

    /**
     * Resolves the id by name. The !! throws if the layout has no such view, so the holder fields
     * are never null after inflation even though they are typed as nullable.
     */
    private fun <T : View> findView(view: View, viewIdName: String): T {
        val viewId = ResourceUtils.getViewId(activity, viewIdName)
        return view.findViewById<T>(viewId)!!
    }

    /**
     * Holds one row's child views so that recycled rows can skip the lookups by resource name.
     */
    inner class VHolder {
        var tvVoucherMoney: TextView? = null
        var tvVoucherOrderMoney: TextView? = null
        var tvName: TextView? = null
        var tvValidity: TextView? = null
        var tvGameName: TextView? = null
        var tvDesc: TextView? = null
        var llLeft: LinearLayout? = null
        var llRight: LinearLayout? = null
        var mwSpace: View? = null
        var viewDescBg: View? = null
        var tvFirstPayVoucher: TextView? = null
        var mwSelect: ImageView? = null
        var mwIvArrow: ImageView? = null
    }

}
