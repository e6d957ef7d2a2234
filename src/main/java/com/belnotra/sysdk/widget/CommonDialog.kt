/*
 * Builds a confirm/cancel dialog whose content is passed through an arguments Bundle written by
 * newInstance and read back in initView and getCancelAble. The BaseDialog overrides supply the
 * layout, style, width and cancelability. Confirm taps go first to an optional lambda, then to an
 * optional interface listener.
 */
package com.belnotra.sysdk.widget

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ui.base.BaseDialog

class CommonDialog: BaseDialog() {

    companion object {
        @JvmStatic
        fun newInstance(title: String, msg: String,cancelVisible: Boolean = true,cancelAble: Boolean = true,confirmText:String = "确定"): CommonDialog {
            val commonDialog = CommonDialog()
            val bundle = Bundle()
            bundle.putString("key_msg", msg)
            bundle.putString("key_title", title)
            bundle.putBoolean("key_cancel_Visible",cancelVisible)
            bundle.putBoolean("key_cancelable",cancelAble)
            bundle.putString("confirmText",confirmText)
            commonDialog.arguments = bundle
            return commonDialog
        }
    }

    override fun getDialogWidth(): Int {
        // When SCREEN_TYPE is 1, width is 45% of screen height (1080 gives 486); otherwise it is
        // 80% of screen width (720 gives 576).
        return if (SdkConstants.SCREEN_TYPE == 1) (SdkConstants.getScreenHeight() * 0.45f).toInt() else (SdkConstants.getScreenWith()*0.8f).toInt()
    }

    override fun getStyleName(): String  = "mw_style_dialog_custom"
    override fun getCancelAble(): Boolean {
        // Falls back to true only when arguments is null; a Bundle without the key yields false.
        return arguments?.getBoolean("key_cancelable")?: true
    }

    override fun getLayoutName(): String {
        return "mw_custom_dialog"
    }

    var mConfirmClickListener: OnConfirmListener? = null

    var mConfirmListener: ((TextView,CommonDialog)->Unit)? = null

    override fun initView() {
        // Only an explicit false hides the cancel button; missing arguments keep it visible.
        findView<TextView>("mw_tv_cancel").visibility = if(arguments?.getBoolean("key_cancel_Visible") == false) View.GONE else View.VISIBLE

        findView<TextView>("mw_tv_confirm").text = arguments?.getString("confirmText")

        findView<TextView>("mw_tv_title").text = arguments?.getString("key_title")
        findView<TextView>("mw_tv_content").text = Html.fromHtml(arguments?.getString("key_msg"))
        setClickListener("mw_tv_cancel") {
            dismissAllowingStateLoss()
        }
        setClickListener("mw_tv_confirm") {
            // Dismiss by default only when no lambda listener is set
            if (mConfirmListener?.invoke(it as TextView,this@CommonDialog) == null) {
                dismissAllowingStateLoss()
            }
            // This runs whatever the lambda did, so both listeners can fire on one tap.
            mConfirmClickListener?.confirmClick(it as TextView,this@CommonDialog)
        }
    }
    override fun initData() {

    }

    override fun initListener() {

    }

    fun setConfirmListener(confirmListener: OnConfirmListener) {
        mConfirmClickListener = confirmListener
    }

    fun setConfirmListener(confirmListener: (TextView,CommonDialog)->Unit) {
        mConfirmListener = confirmListener
    }

    interface OnConfirmListener {
        fun confirmClick(v: TextView,dialog: CommonDialog)
    }

}
