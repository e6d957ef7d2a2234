/*
 * Binds a mutable list of Voucher entries to list rows as a BaseAdapter, inflating each row by
 * resource name through ResourceUtils and caching its child views in a VHolder kept on the row's
 * tag. Each getView pass restyles the row from its Voucher: received vouchers turn gray and their
 * claim button does nothing, while unreceived ones turn orange and their claim button opens an
 * external helper app or, if it is absent, a download prompt. Tapping a row's arrow flips that
 * voucher's isClick flag and refreshes the list, which shows or hides the row's description block.
 */
package com.belnotra.sysdk.ui.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.entity.Voucher
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.CommonDialog

/**
 * Description: 代金券适配器
 */
class GameVoucherAdapter(val activity: Activity, val voucherList: MutableList<Voucher>) : BaseAdapter() {

    companion object {
        /**
         * 界面初始没有选中任何代金券时
         */
        const val NO_SELECT_VOUCHER_POSITION = -1
    }

    /**
     * 当前选中的代金券可用位置，如果用户没有选择，则为 [NO_SELECT_VOUCHER_POSITION]
     */
    var selectPosition: Int = NO_SELECT_VOUCHER_POSITION

    /**
     * Holds a row's child views, looked up once when the row is inflated and reused whenever the
     * row is recycled; the fields are nullable, so every use below goes through a safe call.
     */
    inner class VHolder {
        var tvVoucherMoney: TextView? = null
        var tvVoucherOrderMoney: TextView? = null
        var tvName: TextView? = null
        var tvValidity: TextView? = null
        var tvGameName: TextView? = null
        var tvDesc: TextView? = null
        var mwSpace: View? = null
        var mwIvArrow: ImageView? = null
        var mwSelect: ImageView? = null
        var llLeft: LinearLayout? = null
        var llRight: LinearLayout? = null
        var viewDescBg: View? = null
        var tvFirstPayVoucher: TextView? = null
        var tvGet: TextView? = null
    }

    override fun getCount(): Int {
        return voucherList.size
    }

    override fun getItem(position: Int): Voucher {
        return voucherList[position]
    }

    /**
     * The position doubles as the id, so an id follows the slot rather than the voucher when the
     * list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val vh: VHolder
        // No recycled row is available, so inflate one with attachToRoot false, which leaves
        // attaching to the list, resolve each child once, and store the holder in view.tag so that
        // recycled rows skip these lookups.
        if (convertView == null) {
            view = LayoutInflater.from(activity)
                    .inflate(ResourceUtils.getLayoutId(activity, "mw_item_game_voucher"), parent, false)
            vh = VHolder()
            vh.tvVoucherMoney = findView(view, "mw_tv_voucher_money")
            vh.tvVoucherOrderMoney = findView(view, "mw_tv_voucher_order_money")
            vh.tvName = findView(view, "mw_tv_name")
            vh.tvValidity = findView(view, "mw_tv_validity")
            vh.tvGameName = findView(view, "mw_tv_game_name")
            vh.tvDesc = findView(view, "mw_tv_desc")
            vh.llLeft = findView(view, "mw_ll_left")
            vh.llRight = findView(view, "mw_ll_right")
            vh.mwSpace = findView(view, "mw_space")
            vh.mwIvArrow = findView(view, "mw_iv_arrow")
            vh.viewDescBg = findView(view, "mw_view_desc_bg")
            vh.tvFirstPayVoucher = findView(view, "mw_tv_first_pay_voucher")
            vh.tvGet = findView(view, "mw_tv_get")
            view.tag = vh
        } else {
            view = convertView
            // The tag is cast to VHolder without a check, so every recycled row must come from the
            // branch above.
            vh = view.tag as VHolder
        }

        val voucher = voucherList[position]
        // Every bound field is rewritten on each pass, because a recycled row still shows the
        // previous voucher's values.
        vh.tvVoucherMoney?.text = "${voucher.money}"
        vh.tvVoucherOrderMoney?.text = voucher.order_text
        vh.tvName?.text = voucher.type_text
        vh.tvValidity?.text = voucher.validity
        vh.tvGameName?.text = "仅限《${voucher.game_name}》使用"
        // Remark text turns "</br>" markers into newlines, so a remark of "a</br>b" shows as two
        // lines.
        vh.tvDesc?.text = "" +
                "·适用范围：仅限《${voucher.game_name}》使用\n" +
                "·使用条件：${voucher.remark_text}\n" +
                "使用方法：\n${voucher.remark.replace("</br>", "\n")}"
        vh.mwSelect?.visibility = if (voucher.isUse() && (selectPosition == NO_SELECT_VOUCHER_POSITION
                        || selectPosition == position)) View.VISIBLE else View.INVISIBLE
        // The expanded state is stored on the Voucher, not on the row, so it follows the item when
        // rows are recycled.
        vh.tvDesc?.visibility = if (voucher.isClick) View.VISIBLE else View.GONE
        vh.viewDescBg?.visibility = if (voucher.isClick) View.VISIBLE else View.GONE
        vh.tvFirstPayVoucher?.visibility = if (voucher.isFirstPayVoucher()) View.VISIBLE else View.GONE
        // The tap toggles voucherList[position], then notifyDataSetChanged redraws every row so
        // the description and arrow icon match the new flag.
        vh.mwIvArrow?.setOnClickListener {
            voucherList[position].isClick = !voucherList[position].isClick
            notifyDataSetChanged()
        }
        // isReceive sets the label, button background and text colour here, and the card
        // backgrounds and arrow colour below.
        vh.tvGet?.text = if (voucher.isReceive()) "已领取" else "领取"
        vh.tvGet?.setBackgroundResource(ResourceUtils.getDrawableId(activity,
                if (voucher.isReceive()) "mw_shape_stroke_gray_6" else "mw_shape_stroke_orange_25"))
        vh.tvGet?.setTextColor(Color.parseColor(if (voucher.isReceive()) "#BDBDBD" else "#fc9315"))
        vh.tvGet?.setOnClickListener {
            // A voucher that has already been received ignores taps.
            if (!voucher.isReceive())
                launchApp(position)
        }
        vh.llLeft?.background = ContextCompat.getDrawable(activity, ResourceUtils.getDrawableId(activity,
                if (voucher.isReceive()) "mw_bg_item_coupon_left_gray" else "mw_bg_item_coupon_left_yellow"))
        vh.llRight?.background = ContextCompat.getDrawable(activity, ResourceUtils.getDrawableId(activity,
                if (voucher.isReceive()) "mw_bg_item_coupon_right_gray" else "mw_bg_item_coupon_right_white"))
        // Two flags pick the icon: isReceive chooses gray or orange, and isClick chooses up or
        // down.
        vh.mwIvArrow?.setImageResource(ResourceUtils.getDrawableId(activity,
                if (voucher.isReceive()) {
                    if (voucher.isClick) "mw_ic_arrow_coupon_gray_up" else "mw_ic_arrow_coupon_gray_down"
                } else {
                    if (voucher.isClick) "mw_ic_arrow_coupon_orange_up" else "mw_ic_arrow_coupon_orange_down"
                }))

        // Only the last row shows the spacer; with three vouchers, that is position 2.
        vh.mwSpace?.visibility = if (position == voucherList.size - 1) View.VISIBLE else View.GONE
        return view
    }

    /**
     * Resolves a view id from its resource name at runtime and casts the view to the caller's
     * type; the cast is unchecked here, so a type mismatch shows up where getView assigns the
     * result.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findView(view: View, viewIdName: String): T {
        return view.findViewById<View>(ResourceUtils.getViewId(activity, viewIdName)) as T
    }

    /**
     * 跳转魔玩助手，并跳转到指定游戏详情界面
     */
    private fun launchApp(position: Int) {
        // An explicit intent targets the helper app's game detail screen and carries the user
        // name, this voucher's game_id, a flag to show the coupon dialog and this app's package
        // name; FLAG_ACTIVITY_NEW_TASK starts that screen in its own task.
        if (AppUtils.checkAppInstalled(activity, "com.shanling.mwzs")) {
            try {
                val intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setClassName("com.shanling.mwzs", "com.shanling.mwzs.ui.game.detail.GameDetailActivity")
                if (PermissionUtils.hasReadStoragePermission(activity)) {
                    val userInfoDao = UserInfoDao(activity)
                    val lastLoginUserInfo: UserInfoDaoEntity = userInfoDao.getLastLoginUserInfo()
                    intent.putExtra("sdk_pwd", lastLoginUserInfo.pwd)
                    userInfoDao.closeDataBase()
                }
                intent.putExtra("sdk_user_name", UserHelper.userInfo?.username)
                intent.putExtra("key_game_id", voucherList[position].game_id)
                intent.putExtra("key_show_coupon_dialog", true)
                intent.putExtra("game_package_name", activity.packageName)
                activity.startActivity(intent)
            } catch (e: Exception) {
                AppUtils.launchApp(activity, "com.shanling.mwzs")
            }
        } else {
            // Without the helper app installed, a dialog offers a download, and confirming it
            // dismisses the dialog with state loss allowed before opening box_url from
            // SdkRepositoryInterface through AppUtils.toWeb.
            showDownloadMwzsDialog("领取代金券需安装魔玩助手！<br>是否前去下载？") { _, dialog ->
                dialog.dismissAllowingStateLoss()
                AppUtils.toWeb(activity, SdkRepositoryInterface.getInstance().box_url)
            }
        }
    }

    /**
     * 展示下载魔玩助手弹框
     */
    private fun showDownloadMwzsDialog(msg: String, confirmListener: (TextView, CommonDialog) -> Unit) {
        // Fixes the dialog title and confirm label, so callers pass only the message and the
        // confirm action.
        DialogUtils.showCommonDialog(activity, "温馨提示", msg, false, "下载APP", confirmListener = confirmListener)
    }
}
