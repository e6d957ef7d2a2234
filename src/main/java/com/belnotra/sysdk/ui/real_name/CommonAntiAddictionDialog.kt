/*
 * Shows an anti-addiction notice dialog. Its title, message and rich-text flag travel in the
 * fragment arguments built by newInstance and are read back in initView, and its confirm button
 * either dismisses the dialog or hands control to a listener set beforehand.
 */
package com.belnotra.sysdk.ui.real_name

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils

class CommonAntiAddictionDialog : BaseDialog() {
    override fun getLayoutName(): String {
        return "mw_custom_anti_addiction"
    }

    override fun getStyleName(): String {
        return "mw_style_dialog_custom"
    }

    override fun initView() {
        findView<TextView>("mw_tv_title").setText(arguments?.getString(KEY_TITLE))
        val tvContent = findView<TextView>("mw_tv_content")
        // The rich flag defaults to true when absent, so the message is parsed as HTML unless
        // newInstance was given false; with null arguments the plain branch sets null text.
        if (arguments != null && arguments!!.getBoolean(KEY_SHOW_RICH, true)) {
            tvContent.setText(Html.fromHtml(arguments?.getString(KEY_MSG)))
        } else {
            tvContent.setText(arguments?.getString(KEY_MSG))
        }
    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") {
            val listener = mConfirmListener
            // With no listener the confirm button only dismisses the dialog; a listener that is
            // set must dismiss it itself, since it receives the dialog instance instead.
            if (listener == null) {
                dismissAllowingStateLoss()
            } else {
                listener(it as TextView, this)
            }
        }
        setClickListener("mw_tv_to_anti_addiction_notice") { DialogUtils.showAntiAddictionNoticeDialog(mActivity) }
    }

    override fun initData() {
    }

    private var mConfirmListener: ((TextView, CommonAntiAddictionDialog) -> Unit)? = null

    fun setConfirmListener(confirmListener: (TextView, CommonAntiAddictionDialog) -> Unit) {
        mConfirmListener = confirmListener
    }

    companion object {
        private const val KEY_MSG = "key_msg"
        private const val KEY_TITLE = "key_title"
        private const val KEY_SHOW_RICH = "key_show_rich"

        @JvmStatic
        fun newInstance(title: String, msg: String, showRich: Boolean): CommonAntiAddictionDialog {
            val dialog = CommonAntiAddictionDialog()
            val bundle = Bundle()
            bundle.putString(KEY_MSG, msg)
            bundle.putString(KEY_TITLE, title)
            bundle.putBoolean(KEY_SHOW_RICH, showRich)
            dialog.arguments = bundle
            return dialog
        }
    }
}
