/*
 * Shows a consent dialog that cannot be cancelled, whose body text links to the user agreement and
 * the privacy policy. initView builds the styled text, initListener wires the two buttons, and a
 * caller may register a callback with setOKClickListener that runs only after the user agrees.
 * Declining closes the dialog and exits the game, while agreeing stores the consent flag first.
 */
package com.belnotra.sysdk.ui.login

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.belnotra.sysdk.common.constant.ScreenType
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.PreferencesHelper
import com.belnotra.sysdk.utils.ScreenUtils

class UserPrivateAgreementDialog : BaseDialog() {
    /**
     * Back presses and outside touches cannot dismiss it, so the user has to choose one of the two
     * buttons.
     */
    override fun getCancelAble(): Boolean = false

    override fun getStyleName() = "mw_style_dialog_custom"

    override fun getLayoutName(): String = "mw_privacy_agreement"

    /**
     * Landscape uses a fixed 340dp; otherwise the width is 85% of the screen width, so 1080px
     * gives 918px.
     */
    override fun getDialogWidth(): Int {
        return if (SdkConstants.SCREEN_TYPE == ScreenType.LANDSCAPE) ScreenUtils.dp2px(
            mActivity,
            340f
        ) else (SdkConstants.getScreenWith() * 0.85f).toInt()
    }

    override fun initView() {
        val content = "亲爱的用户:\n" +
                "欢迎您使用本游戏，在使用本游戏前，请您充分阅读并理解《用户协议》、《隐私政策》各条款，了解我们对于个人信息的处理规则和权限申请的目的，特别提醒您注意前述协议中关于我们免除自身责任，限制您的权利的相关条款及争议解决方式，司法管辖等内容。本游戏仅存在运营方提供的用户系统SDK,且该SDK不集成任何第三方SDK,特此说明。\n" +
                "如您已详细阅读并同意《用户协议》、《隐私政策》。请点击“我同意”并开始游戏。"
        // The span indices below are fixed numbers, so any edit to the text before them moves the
        // links. Each range covers a title with its brackets: 33 to 39 and 40 to 46, end
        // exclusive.
        val spannable = SpannableStringBuilder().append(content)
        val userClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                DialogUtils.showUserAgreementDialog(mActivity)
            }
        }
        val privacyClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                DialogUtils.showUserAgreementDialog(
                    mActivity,
                    UserAgreementDialog.TYPE_PRIVACY_POLICY
                )
            }
        }
        // Offsets point at the two agreement titles in the first paragraph
        spannable.setSpan(userClick, 33, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(privacyClick, 40, 46, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#0279FF")),
            33,
            39,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#0279FF")),
            40,
            46,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val tvContent = findView<TextView>("mw_tv_content")
        // Without LinkMovementMethod the ClickableSpans would still be drawn but would not respond
        // to taps.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.text = spannable
    }

    override fun initData() {}

    override fun initListener() {
        setClickListener("mw_tv_cancel") {
            dismissAllowingStateLoss()
            AppUtils.exitGame()
        }
        setClickListener("mw_tv_confirm") {
            // Consent is saved before the callback runs, so any code the callback starts already
            // sees the flag set.
            PreferencesHelper.setAgreePrivate(true)
            // This stays null if setOKClickListener was never called, and the consent flag is
            // still saved.
            mOKClickListener?.invoke()
            dismissAllowingStateLoss()
        }
    }

    private var mOKClickListener: (() -> Unit)? = null

    fun setOKClickListener(l: () -> Unit) {
        mOKClickListener = l
    }
}
