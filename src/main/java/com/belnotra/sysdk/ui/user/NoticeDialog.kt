/*
 * Shows at most one notice from the user's small info, checked in priority order: an unseen type-2
 * notice, then the type-1 reminder, then an unseen type-3 notice; if none applies, the dialog
 * closes itself. Views are looked up lazily by layout resource name through findView. Shown notice
 * IDs are saved through PreferencesHelper and read back by splitting on underscores, so a notice
 * already in that list is skipped. For type-3 notices, a signed read report is also sent to the
 * server. initView calls initWebView first so the height cap and settings are in place before any
 * HTML loads.
 */
package com.belnotra.sysdk.ui.user

import android.text.Html
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.NoticeEntity
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.initSetting
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PreferencesHelper
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.MaxHeightWebView

class NoticeDialog : BaseDialog() {

    companion object{
        /**
         * Prepended to every HTML body loaded into the web view so paragraph text is grey.
         */
        const val WEB_STYLE = "<style>p {color:#929292;} </style>"
        fun newInstance(): NoticeDialog = NoticeDialog()
    }

    private val webView by lazy {
        findView<MaxHeightWebView>("mw_webView")
    }

    private val tvTitle by lazy {
        findView<TextView>("mw_tv_notice_title")
    }

    private val viewPlaceHolder by lazy {
        findView<View>("mw_placeholder")
    }
    private val checkBox by lazy {
        findView<CheckBox>("mw_cb")
    }
    private val tvKf by lazy {
        findView<TextView>("mw_tv_kf")
    }
    private val tvNoticeContent1 by lazy {
        findView<TextView>("mw_tv_notice1_content")
    }
    private val tvOk by lazy {
        findView<TextView>("mw_tv_ok")
    }

    /**
     * Nothing in this class changes it, so getCancelAble always returns false.
     */
    private var cancelAble = false

    override fun getCancelAble(): Boolean = cancelAble

    override fun getDialogWidth(): Int {
        // SCREEN_TYPE 1 sizes from 53% of screen height, otherwise 85% of width; for example a
        // height of 1080 gives 572 after truncation.
        return if (SdkConstants.SCREEN_TYPE == 1) {
            (SdkConstants.getScreenHeight() * 0.53f).toInt()
        } else {
            (SdkConstants.getScreenWith() * 0.85f).toInt()
        }
    }

    override fun getLayoutName(): String {
        return "mw_notice"
    }

    /**
     * 为图片添加居中属性
     */
    private fun imageAdaptation(content: String): String {
        // Example: "<p>x</p>" becomes "<p style=\"margin:0 auto;\">x</p>"; matching is
        // case-sensitive and also hits any tag beginning with "<p".
        return content.replace("<p", "<p style=\"margin:0 auto;\"", false)
    }

    override fun initView() {
        initWebView()
        val smallUserInfo = UserHelper.smallUserInfo
        if (smallUserInfo != null && smallUserInfo.isShowNotice2Dialog()) {
            Logger.d("notice_isShowNotice2Dialog")
            val noticeInfo2 = smallUserInfo.notice_info2
            if (noticeInfo2 != null) {
                //获取本地已经显示过的ID
                val notice2Ids = PreferencesHelper.getNotice2Ids().split("_")
                Log.i("notice_info2", notice2Ids.toString())
                val tempList = arrayListOf<NoticeEntity>()
                noticeInfo2.forEach {
                    // Exact string match against the stored IDs.
                    if (!notice2Ids.contains(it.id)) {
                        tempList.add(it)
                    }
                }
                if (tempList.isNotEmpty()) {
                    // Only the first unseen notice is shown per opening, and its id is saved
                    // before display so later openings can skip it.
                    PreferencesHelper.setNotice2Ids(tempList[0].id)
                    tvTitle.text = tempList[0].title
                    webView.loadDataWithBaseURL(
                        null,
                        "$WEB_STYLE${imageAdaptation(tempList[0].content)}",
                        "text/html",
                        "utf-8",
                        null
                    )
                }
            }
        } else if (smallUserInfo?.notice_info1 != null && PreferencesHelper.isShowNotice1()) {
            Logger.d("notice_showInitNotice1")
            viewPlaceHolder.gone()
            checkBox.visible()
            tvKf.visible()
            tvNoticeContent1.visible()
            // Checking the box turns off future type-1 reminders; unchecking turns them back on.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                PreferencesHelper.setShowNotice1(!isChecked)
            }
            // The title is the game name followed by the reminder label.
            tvTitle.text = "${UserHelper.userInfo?.game_name}返利申请提醒"
            tvNoticeContent1.text = Html.fromHtml(smallUserInfo.notice_info1?.content.toString())
            tvKf.setOnClickListener {
                AppUtils.toQQChat(mActivity, smallUserInfo.notice_info1.qq.toString())
            }
            // Returns early, so the OK button stays hidden in this branch; the type-2 and type-3
            // branches reach tvOk.visible even when every notice was already seen.
            return
        } else if (smallUserInfo != null && smallUserInfo.isShowNotice3Dialog()) {
            val noticeInfo3 = smallUserInfo.notice_info3
            if (noticeInfo3 != null) {
                //获取本地已经显示过的ID
                val notice3Ids = PreferencesHelper.getNotice3Ids().split("_")
                Log.i("notice_info3", notice3Ids.toString())
                val tempList = arrayListOf<NoticeEntity>()
                noticeInfo3.forEach {
                    if (!notice3Ids.contains(it.id)) {
                        tempList.add(it)
                    }
                }
                if (tempList.isNotEmpty()) {
                    // The read is reported to the server before the id is recorded locally.
                    readActivity(tempList[0].id)
                    PreferencesHelper.setNotice3Ids(tempList[0].id)
                    tvTitle.text = tempList[0].title
                    webView.loadDataWithBaseURL(
                        null,
                        "$WEB_STYLE${imageAdaptation(tempList[0].content)}",
                        "text/html",
                        "utf-8",
                        null
                    )
                }
            }
        } else {
            // Posted to the root view so dismissal runs after initView finishes, not during view
            // setup.
            mRootView?.post { dismissAllowingStateLoss() }
            return
        }
        tvOk.visible()

    }

    private fun initWebView() {
        //适配竖屏使
        if (SdkConstants.SCREEN_TYPE == 2) {
            // In SCREEN_TYPE 2 the web view is capped at 300dp so long content scrolls inside the
            // dialog.
            webView.setMaxHeight(ScreenUtils.dp2px(mActivity, 300f))
        }
        webView.initSetting()
    }

    override fun initListener() {
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
        // Replaces the layout's text for the OK button before its click handler opens the support
        // dialog.
        findView<TextView>("mw_tv_ok").text = "联系客服"
        setClickListener("mw_tv_ok") {
            DialogUtils.showKfDialog(mActivity, true)
        }

    }

    override fun initData() {

    }

    private fun readActivity(id: String) {
        // Parameters are joined in alphabetical key order, then CLIENT_KEY is appended before
        // hashing; target_id and type here must match the values passed to readActivity below.
        val sign = MD5Util.getMD5("appid=${SdkConstants.APP_ID}&target_id=${id}&type=1&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}")
        request(RetrofitClient.api.readActivity(target_id = id, type = 1, sign = sign), isShowDialog = false)
    }
}
