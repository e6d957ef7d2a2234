/*
 * Shows a rebate dialog whose WebView displays HTML fetched by one request in initData. Two tab
 * labels switch between the response's rebate and vip HTML. Each tab swaps its own and the other
 * tab's background and text colour, reloads the WebView and changes the tip line. The tab
 * listeners are attached only inside the success callback, so the tabs do nothing until the
 * request has succeeded. Going back reopens the floating home dialog.
 */
package com.belnotra.sysdk.ui.user

import android.support.v4.content.ContextCompat
import android.webkit.WebView
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ResourceUtils

internal class FanLiDialog : BaseDialog() {
    private val mTvFanli by lazy {
        findView<TextView>("mw_tv_fanli")
    }
    private val mTvVip by lazy {
        findView<TextView>("mw_tv_vip")
    }
    private val mTvVipTips by lazy {
        findView<TextView>("mw_tv_vip_tips")
    }
    private val wvRebate by lazy {
        findView<WebView>("wv_rebase")
    }

    override fun getLayoutName(): String {
        return "mw_fanli"
    }

    // Turns paragraph tags into line breaks
    private fun removeStyle(html:String):String{
        return html.replace("<p", "<br").replace("p>", "br>")
            .replace("<p", "<p style=\"margin:0 auto;\"")
    }

    override fun initData() {
        // The first load shows it.rebate without removeStyle, so its look can differ from what the
        // rebate tab later shows. Both tab listeners capture this same response and reuse it on
        // every click without a new request.
        request(RetrofitClient.api.getFanLi(), success = {
            wvRebate.loadDataWithBaseURL(null, it.rebate, "text/html", "utf-8", null)
            mTvFanli.setOnClickListener { _ ->
                mTvFanli.setBackground(ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, "mw_fanli_top_bg_left_checked")))
                mTvVip.setBackground(ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, "mw_fanli_top_bg_right_nor")))

                mTvFanli.setTextColor(ContextCompat.getColor(mActivity, ResourceUtils.getColorId(mActivity, "mw_white")))
                mTvVip.setTextColor(ContextCompat.getColor(mActivity, ResourceUtils.getColorId(mActivity, "mw_text_tips")))
                wvRebate.loadDataWithBaseURL(null, removeStyle(it.rebate), "text/html", "utf-8", null)
                // This tip goes with the rebate tab and is replaced whenever the VIP tab is
                // chosen.
                mTvVipTips.text = "请在充值后24小时内向客服提交返利申请哦！"
            }
            mTvVip.setOnClickListener { _ ->
                mTvFanli.setBackground(ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, "mw_fanli_top_bg_left_nor")))
                mTvVip.setBackground(ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, "mw_fanli_top_bg_right_checked")))

                mTvFanli.setTextColor(ContextCompat.getColor(mActivity, ResourceUtils.getColorId(mActivity, "mw_text_tips")))
                mTvVip.setTextColor(ContextCompat.getColor(mActivity, ResourceUtils.getColorId(mActivity, "mw_white")))
                wvRebate.loadDataWithBaseURL(null, removeStyle(it.vip), "text/html", "utf-8", null)
                mTvVipTips.text = "部分游戏月卡·基金·理财·礼包不算VIP经验和充值"
            }
        })
    }

    override fun initView() {
        // JavaScript runs here for the HTML loaded in initData, and textZoom 80 draws its text at
        // 80% of normal size.
        wvRebate.settings?.apply {
            javaScriptEnabled = true
            setSupportZoom(true)
            builtInZoomControls = false
            displayZoomControls = false
            textZoom = 80
        }
    }
    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
    }

    override fun getDialogHeight():Int{
        // The base is screen width when SCREEN_TYPE is 1 and screen height otherwise. For example,
        // a 1080 base gives 1080 × 0.8 = 864.
        return (if (SdkConstants.SCREEN_TYPE == 1) SdkConstants.getScreenWith() else SdkConstants.getScreenHeight()).times(0.8f).toInt()
    }

    override fun onBackPressed() {
        // The home dialog is shown before super.onBackPressed, so going back returns to it.
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

}
