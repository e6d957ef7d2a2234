/*
 * Shows a notice whose HTML text arrives through the fragment arguments, and reports closing it,
 * by the dismiss view or the back key, as a login cancel on the shared login callback.
 */
package com.belnotra.sysdk.ui.login

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.ui.base.BaseDialog

/**
 * Description: 自定义公告弹窗 <br>
 */
class CustomNoticeDialog : BaseDialog() {

    override fun getLayoutName(): String = "mw_custom_notice"

    override fun initData() {

    }

    override fun initListener() {

    }

    override fun initView() {
        findView<TextView>("mw_tv_content").text = Html.fromHtml(arguments?.getString("key_content"))
        setClickListener("mw_tv_dismiss") {
            dismiss()
            CallbackManager.instance.loginCallback?.onLoginCancel()
        }
    }

    companion object {

        /**
         * Stores the content under the key that initView reads back, so creating the dialog here
         * is how the text reaches the view.
         */
        fun newInstance(content: String): CustomNoticeDialog = CustomNoticeDialog().apply {
            arguments = Bundle().apply {
                putString("key_content", content)
            }
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs the same cancel callback as the dismiss click.
        CallbackManager.instance.loginCallback?.onLoginCancel()
    }

}
