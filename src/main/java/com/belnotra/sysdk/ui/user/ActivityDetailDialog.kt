/*
 * Shows the detail of one activity or notice entry, passed in as a serialized argument by
 * newInstance. When initData runs, it first reports the entry as read to the server. Level-0
 * entries are then rendered from local data, and any other level is fetched again from the server
 * before rendering. Both paths wrap the HTML with WEB_STYLE and inline tag styles, load it into a
 * fresh WebView, and place it in the frame container. onDestroyView releases that WebView.
 */
package com.belnotra.sysdk.ui.user

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.ActivityEntity
import com.belnotra.sysdk.ext.initSetting
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DateFormatUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ScreenUtils

class ActivityDetailDialog : BaseDialog() {
    private val tvActivityTitle: TextView by lazy {
        findView<TextView>("mw_tv_activity_title")
    }
    private val tvTime: TextView by lazy {
        findView<TextView>("mw_tv_time")
    }
    private val flWebView: FrameLayout by lazy {
        findView<FrameLayout>("fl_webView")
    }
    /**
     * Replaced on every render and destroyed in onDestroyView, so it holds at most the one WebView
     * currently attached to flWebView.
     */
    private var mWebView: WebView? = null
    /**
     * 1 节日活动 2 开服活动 3 其它活动 4 转游活动 5 充值活动  9 游戏攻略
     */
    private val levelColorMap = mapOf(
            1 to "#cdFF7A00",
            2 to "#cd00DABF",
            3 to "#cdA870FF",
            4 to "#cd0092FF",
            5 to "#cdF7B500"
    )
    /**
     * Needs arguments filled by newInstance under the key "activityEntity"; it is read on first
     * access, which is readActivity in initData.
     */
    private val activityEntity: ActivityEntity by lazy {
        arguments?.getSerializable("activityEntity") as ActivityEntity
    }

    /**
     * Screen type 1 takes 85% of screen width and other types take 55% of screen height, e.g.
     * width 1080 gives 918 px.
     */
    override fun getDialogHeight() = run {
        val height = if (SdkConstants.SCREEN_TYPE == 1) {
            SdkConstants.getScreenWith() * 0.85f
        } else {
            SdkConstants.getScreenHeight() * 0.55f
        }
        height.toInt()
    }


    override fun getLayoutName() = "mw_activity_detail"

    override fun initData() {
        readActivity()
        // Level 0 skips the detail request and shows the entry's own title, raw add_time and
        // content.
        if (activityEntity.level != 0) {
            getDetailInfo(activityEntity)
        } else {
            tvActivityTitle.text = activityEntity.title
            tvTime.text = "发布时间：${activityEntity.add_time}"


            // Clearing first ensures that only the new WebView sits at index 0.
            flWebView.removeAllViews()
            mWebView = WebView(mActivity).apply {
                isVerticalScrollBarEnabled = false
            }
            mWebView?.initSetting()
            mWebView?.loadDataWithBaseURL(null, WEB_STYLE + adaptation(activityEntity.content), "text/html", "utf-8", null)
            flWebView.addView(mWebView,0, LinearLayout.LayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)))
        }
    }

    /**
     * Plain text replacement adds inline styles to every img and p tag, e.g. "<p>Hi" becomes "<p
     * style=\"margin:0 auto;\">Hi".
     */
    private fun adaptation(str: String) = run {
        str.replace("<img", "<img style=\"display:        ;max-width:100%;\"")
                .replace("<p", "<p style=\"margin:0 auto;\"")
    }

    private fun getDetailInfo(entity: ActivityEntity) {
        // The signature is the MD5 of the query string with the client key appended directly, with
        // no separator.
        val sign = MD5Util.md5("appid=${SdkConstants.APP_ID}&activity_id=${entity.id}${SdkConstants.CLIENT_KEY}")
        RetrofitClient.api.getActivityDetail(entity.id, sign).request {
            tvActivityTitle.visible()
            tvTime.visible()
            tvActivityTitle.text = it.title
            // For a nonzero level, add_time is taken as seconds and multiplied by 1000 for the
            // millisecond formatter, e.g. 1 becomes 1000.
            tvTime.text = if (it.level != 0) {
                "发布时间：${DateFormatUtils.formatTimeStamp(it.add_time.toLong() * 1000, "yyyy-MM-dd HH:mm:ss")}"
            } else {
                "发布时间：${it.add_time}"
            }
            // The tag color comes from levelColorMap, and levels outside 1 to 5, including 9, have
            // no entry, so getShape falls back to its default color; level 9 and levels 1 to 5 get
            // their labels, and any other level is labelled "公告".
            findView<TextView>("mw_tv_detail_tag").also { textView ->
                textView.background = getShape(levelColorMap[it.level])
                when{
                    it.level==9 -> {textView.text="游戏攻略"}
                    else -> {
                        when (it.level) {
                            1 -> {textView.text = "节日活动"}
                            2 -> {textView.text = "开服活动"}
                            3 -> {textView.text = "其它活动"}
                            4 -> {textView.text = "转游活动"}
                            5 -> {textView.text = "充值活动"}
                            else -> {textView.text = "公告"}
                        }

                    }
                }
            }
            flWebView.removeAllViews()

            mWebView = WebView(mActivity).apply {
                isVerticalScrollBarEnabled = false
            }
            mWebView?.initSetting()
            mWebView?.loadDataWithBaseURL(null, WEB_STYLE + adaptation(it.content), "text/html", "utf-8", null)
            flWebView.addView(mWebView,0, ViewGroup.LayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)))
        }
    }

    /**
     * A null color string uses the default "#2D9E98"; the corners are rounded by 2 dp converted to
     * pixels.
     */
    private fun getShape(colorString: String?) = run {
        GradientDrawable().also { shape ->
            shape.setColor(Color.parseColor(colorString ?: "#2D9E98"))
            shape.cornerRadius = ScreenUtils.dp2px(mActivity, 2f).toFloat()
        }
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
    }

    override fun initView() {
        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity, true)
        }
    }

    private fun readActivity() {
        // Type 1 marks a level-0 notice and type 2 any other entry; the same value goes into both
        // the signature and the request.
        val type = if (activityEntity.level == 0) 1 else 2
        val parameter = "appid=${SdkConstants.APP_ID}&target_id=${activityEntity.id}&type=${type}&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}"
        val sign = MD5Util.getMD5(parameter)
        // The local flag is set before the request is sent, so it changes whatever the server
        // answers.
        activityEntity.is_read = 1
        RetrofitClient.api.readActivity(target_id = activityEntity.id, type = type, sign = sign).request(null, false, false, {
            // This only runs if the float view exists and its newest-activity id matches this
            // entry; it then clears the red point and refreshes the float view's badge UI.
            FloatViewManager.getInstance().floatView?.let {
                if (activityEntity.id == it.redPointEntity.new_activity_id.toString()) {
                    it.redPointEntity.readActivity()
                    FloatViewManager.getInstance().floatView?.handleNewInfoUI()
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is detached from its container before it is destroyed.
        mWebView?.apply { flWebView.removeView(this); destroy() }
    }

    override fun onBackPressed() {
        // The activity list dialog is opened before this dialog closes, so back navigation returns
        // to the list.
        DialogUtils.showActivityDialog(mActivity)
        super.onBackPressed()
    }

    companion object {
        /**
         * This string is prepended to every loaded HTML body so that paragraph text is grey.
         */
        const val WEB_STYLE = "<style>p {color:#666666;} </style>"
        fun newInstance(activityEntity: ActivityEntity): ActivityDetailDialog {
            val dialog = ActivityDetailDialog()
            val bundle = Bundle()
            bundle.putSerializable("activityEntity", activityEntity)
            dialog.arguments = bundle
            return dialog
        }
    }
}
