/*
 * Builds a non-cancelable two-button message dialog. newInstance writes the title, HTML message
 * and button labels into the arguments bundle, and initView reads them back. A cancel click runs
 * the optional cancel lambda and then always dismisses. A confirm click dismisses only when no
 * confirm lambda is set, then notifies the OnConfirmListener.
 */
package com.belnotra.sysdk.widget

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.ScreenUtils

class CommonDialog2 : BaseDialog() {

    companion object {
        @JvmStatic
        fun newInstance(title: String, msg: String, cancelText: String, confirmText: String = "确定"): CommonDialog2 {
            val commonDialog = CommonDialog2()
            val bundle = Bundle()
            bundle.putString("key_msg", msg)
            bundle.putString("key_title", title)
            bundle.putString("key_cancel_text", cancelText)
            bundle.putString("confirmText", confirmText)
            commonDialog.arguments = bundle
            return commonDialog
        }
    }

    override fun getDialogWidth(): Int {
        // Screen type 1 gets a fixed 340dp width; any other type gets 85% of the screen width,
        // e.g. 1080 px becomes 918 px after truncation.
        return if (SdkConstants.SCREEN_TYPE == 1) ScreenUtils.dp2px(mActivity, 340f) else (SdkConstants.getScreenWith() * 0.85f).toInt()
    }

    override fun getStyleName(): String = "mw_style_dialog_custom"
    override fun getCancelAble(): Boolean {
        return false
    }

    override fun getLayoutName(): String {
        return "mw_custom_dialog2"
    }

    var mConfirmClickListener: OnConfirmListener? = null

    var mConfirmListener: ((TextView, CommonDialog2) -> Unit)? = null
    var mCancelListener: ((TextView, CommonDialog2) -> Unit)? = null

    override fun initView() {
        findView<TextView>("mw_tv_cancel").text = arguments?.getString("key_cancel_text")

        findView<TextView>("mw_tv_confirm").text = arguments?.getString("confirmText")

        findView<TextView>("mw_tv_title").text = arguments?.getString("key_title")
        // The message is parsed as HTML, so markup in msg is rendered rather than shown literally.
        findView<TextView>("mw_tv_content").text = Html.fromHtml(arguments?.getString("key_msg"))
        setClickListener("mw_tv_cancel") {
            mCancelListener?.invoke(it as TextView, this@CommonDialog2)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_tv_confirm") {
            // Dismiss by default only when no lambda listener is set
            if (mConfirmListener?.invoke(it as TextView, this@CommonDialog2) == null) {
                dismissAllowingStateLoss()
            }
            // Runs after the dismiss decision, so it is called even when the dialog was just
            // dismissed.
            mConfirmClickListener?.confirmClick(it as TextView, this@CommonDialog2)
        }
    }

    override fun initData() {

    }

    override fun initListener() {

    }

    fun setConfirmListener(confirmListener: (TextView, CommonDialog2) -> Unit) {
        mConfirmListener = confirmListener
    }

    fun setCancelListener(cancelListener: (TextView, CommonDialog2) -> Unit) {
        mCancelListener = cancelListener
    }

    interface OnConfirmListener {
        fun confirmClick(v: TextView, dialog: CommonDialog2)
    }

}
