/*
 * Shows one gift package in a dialog. It loads the package by the id passed in its arguments,
 * using an MD5-signed request, and fills the view. If the user already holds a code, it shows that
 * code with a copy button; otherwise it shows a stock progress bar with a claim button. Claiming
 * needs a bound mobile number. A successful claim copies the code, swaps the panels and broadcasts
 * the result to the app's own package. Going back reopens the gift list.
 */
package com.belnotra.sysdk.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.ext.copyToClipboard
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ScreenUtils
import java.text.NumberFormat

class GiftDetailDialog : BaseDialog() {
    companion object {

        /**
         * The id is stored under "key_id", which is the key pid reads back.
         */
        fun newInstance(id: String): GiftDetailDialog {
            val dialog = GiftDetailDialog()
            val bundle = Bundle()
            bundle.putString("key_id", id)
            dialog.arguments = bundle
            return dialog
        }

        /**
         * Action name of the broadcast sent after a claim succeeds; the intent carries the extras
         * "pid" and "card".
         */
        const val GIFT_GET_SUCCESS_ACTION = "gift_get_success_action"
    }


    val mTvRetry by lazy { findView<TextView>("mw_tv_retry") }
    val llGiftKey by lazy { findView<LinearLayout>("mw_ll_gift_key") }
    val llGiftProgress by lazy { findView<LinearLayout>("mw_ll_gift_progress") }
    /**
     * Reads the id lazily from the arguments and falls back to an empty string when none was
     * given.
     */
    private val pid by lazy { arguments?.getString("key_id") ?: "" }


    override fun getLayoutName(): String = "mw_gift_detail"

    override fun getDialogHeight(): Int = ScreenUtils.dp2px(mActivity, 320F)

    override fun initData() {
        getDetailInfo()
    }

    override fun initView() {
        // Retry sends the same detail request again; the request's errorBlock is what makes this
        // button visible.
        mTvRetry.clickListener {
            getDetailInfo()
        }
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
    }


    /**
     * Opens the gift list first, then lets the base class close this dialog.
     */
    override fun onBackPressed() {
        DialogUtils.showGiftListDialog(mActivity)
        super.onBackPressed()
    }

    /**
     * 获取礼包详情
     */
    private fun getDetailInfo() {
        // The text to be hashed joins the fields in a fixed order and appends the client key with
        // no separator. With no logged-in user, the template writes the literal "null".
        val sign =
            "pid=${pid}&username=${UserHelper.userInfo?.username}&channel=${SdkConstants.getChannelId()}&machine_code=${DeviceConstant.mathine_code}&terminal_type=2&system=1${SdkConstants.CLIENT_KEY}"
        request(
            RetrofitClient.api
                .getGiftDetail(
                    pid,
                    sign = MD5Util.md5(sign)
                ),
            errorBlock = {
                mTvRetry.visibility = View.VISIBLE
            },
            success = {
                mTvRetry.visibility = View.GONE
                findView<LinearLayout>("mw_ll_gift_content").visibility = View.VISIBLE
                findView<TextView>("mw_tv_gift_name").text = it.pack_name
                findView<TextView>("mw_tv_gift_content").text = it.pack_abstract
                findView<TextView>("mw_tv_use_method").text = it.pack_method

                findView<View>("mw_tv_get_rule_title").setVisibleOrGone(it.pack_rule.isNotEmpty())
                findView<View>("mw_tv_get_rule").setVisibleOrGone(it.pack_rule.isNotEmpty())
                findView<TextView>("mw_tv_get_rule").text = it.pack_rule
                findView<TextView>("mw_tv_progress").text = if (it.pack_counts == 0) "0%" else
                    getPercentStr(it.pack_counts - it.pack_used_counts, it.pack_counts)
                if (it.card != null && it.card!!.isNotEmpty()) {
                    // A non-empty card means the code is already held, so the code panel replaces
                    // the progress panel.
                    llGiftKey.visibility = View.VISIBLE
                    llGiftProgress.visibility = View.GONE
                    findView<TextView>("mw_tv_gift_code").text = "礼包码：${it.card}"
                    setClickListener("mw_tv_copy") { _ ->
                        it.card?.copyToClipboard(mActivity)
                    }
                } else {
                    // The bar's max is the total and its progress is the remaining count: with 200
                    // total and 50 used, it shows 150 of 200, and the text above reads "75%".
                    val progressBar = findView<ProgressBar>("mw_pb_gift")
                    progressBar.max = it.pack_counts
                    progressBar.progress = it.pack_counts - it.pack_used_counts
                    // The claim uses the id from the response rather than pid.
                    setClickListener("mw_tv_get") { _ -> getGift(it.id) }
                }
            }
        )
    }

    fun getGift(giftPid: String) {
        val curUser = UserHelper.userInfo
        // A claim is only attempted when a user exists and has a non-empty mobile number.
        if (curUser != null && !curUser.mobile.isNullOrEmpty()) {
            val sign =
                "appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}&uid=${UserHelper.userInfo?.uid}&username=${UserHelper.userInfo?.username}&pid=${giftPid}&machine_code=${DeviceConstant.mathine_code}${SdkConstants.CLIENT_KEY}"
            // On success the returned value is the code string. It is copied to the clipboard
            // straight away and shown in the same panel as an already-held code.
            request(
                RetrofitClient.api
                    .getGift(
                        pid = giftPid, sign = MD5Util.md5(sign)
                    ),
                success = {
                    it.copyToClipboard(mActivity)
                    findView<TextView>("mw_tv_gift_code").text = "礼包码：$it"
                    llGiftKey.visibility = View.VISIBLE
                    llGiftProgress.visibility = View.GONE
                    setClickListener("mw_tv_copy") { _ -> it.copyToClipboard(mActivity) }
                    val intent =
                        Intent(GIFT_GET_SUCCESS_ACTION)
                    intent.setPackage(mActivity.packageName)
                    intent.putExtra("pid", giftPid)
                    intent.putExtra("card", it)
                    mActivity.sendBroadcast(intent)
                }
            )
        } else {
            showToast("请先绑定手机，再领取礼包")
            // Passes the gift id to the bind dialog with FROM_GIFT_DETAIL and then closes this
            // dialog.
            DialogUtils.showBindMobileDialog(mActivity, BindMobileDialog.FROM_GIFT_DETAIL, giftPid)
            dismissAllowingStateLoss()
        }
    }

    /**
     * 获取百分比
     */
    fun getPercentStr(num: Int, total: Int): String {
        // Uses the default-locale format with no decimals, so the ratio is rounded: 2 of 3 gives
        // 66.67, shown as "67%". Callers skip this when the total is 0.
        val numberFormat: NumberFormat = NumberFormat.getInstance()
        numberFormat.maximumFractionDigits = 0
        // 最后格式化并输出
        return numberFormat.format(num.toDouble() / total.toDouble() * 100) + "%"
    }


}
