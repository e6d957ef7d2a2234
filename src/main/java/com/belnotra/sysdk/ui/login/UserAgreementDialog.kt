/*
 * Shows the user agreement or the privacy policy in a dialog. The type that newInstance puts in
 * the arguments picks both the API call whose HTML fills the content view and the title text.
 */
package com.belnotra.sysdk.ui.login

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.ScreenUtils

class UserAgreementDialog : BaseDialog() {
    override fun getStyleName() = "mw_style_dialog_custom"

    override fun getDialogHeight(): Int = ScreenUtils.dp2px(mActivity, 300f)

    override fun getLayoutName(): String = "mw_rich_text"

    /**
     * With no arguments this is the user agreement, but a Bundle lacking "type" yields 0, which
     * shows the privacy policy.
     */
    private val mType by lazy { arguments?.getInt("type") ?: TYPE_USER_AGREEMENT }

    override fun initView() {

    }

    override fun initData() {
        request(if (mType == TYPE_USER_AGREEMENT) RetrofitClient.api.getUserAgreement() else RetrofitClient.api.getPrivacyPolicy(),
            success = {
                findView<TextView>("mw_tv_content").text =
                    Html.fromHtml(it)
            })
    }

    override fun initListener() {
        findView<TextView>("mw_tv_title").text =
            if (mType == TYPE_USER_AGREEMENT) "用户协议" else "隐私政策"
        setClickListener("mw_iv_back") {
            this.onBackPressed()
        }
    }

    companion object {
        const val TYPE_USER_AGREEMENT = 1
        const val TYPE_PRIVACY_POLICY = 2

        /**
         * Any type other than TYPE_USER_AGREEMENT selects the privacy policy.
         */
        fun newInstance(type: Int): UserAgreementDialog {
            return UserAgreementDialog().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                }
            }
        }
    }
}
