/*
 * Runs the password-recovery dialog, where the user enters a phone number, requests an SMS code,
 * then submits the code with a new password. Both network calls go through the inherited request
 * helper. Each call is signed with the MD5 of its parameter string with the client key appended.
 * Going back, including after a successful recovery, reopens the login dialog. The code button's
 * countdown timer is released when the view is destroyed.
 */
package com.belnotra.sysdk.ui.login

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.checkPhoneNumLegal
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CountDownTimerTextView

/**
 * Describe :找回密码弹窗
 */
class ForgetPwdDialog : BaseDialog(){
    /**
     * Views are looked up by layout resource name and resolved lazily on first access, so they
     * must not be touched before the layout exists.
     */
    private val mEtMobile by lazy { findView<EditText>("mw_et_mobile") }
    private val mEtCode by lazy { findView<EditText>("mw_et_code") }
    private val mEtPwd by lazy { findView<EditText>("mw_et_pwd") }
    internal val mIvMobileClear by lazy { findView<ImageView>("mw_iv_mobile_clear") }
    private val mTvGetCode by lazy { findView<CountDownTimerTextView>("mw_tv_get_code") }
    /**
     * Flipped by the eye icon and passed to changeVisible; also picks which icon drawable is
     * shown.
     */
    private var mPwdVisibility = false //pwd是否可见 默认否

    override fun getLayoutName(): String = "mw_forget_pwd"

    override fun initData() {
    }

    override fun initView() {
    }

    override fun initListener() {
        setClickListener("mw_iv_back"){ onBackPressed() }
        setClickListener("mw_tv_ok"){ recoverPwd() }
        setClickListener("mw_tv_kf"){
            DialogUtils.showKfDialog(mActivity)
        }
        mEtMobile.addTextChangedListenerDsl {
            // INVISIBLE rather than GONE, so the clear icon keeps its space and the field does not
            // shift while typing.
            afterTextChanged { s ->
                mIvMobileClear.visibility = if (s==null || s.isEmpty()) View.INVISIBLE else View.VISIBLE
            }
        }
        mIvMobileClear.setOnClickListener { mEtMobile.setText(null) }
        mTvGetCode.clickListener { getCode() }
        setClickListener("mw_iv_pwd_visible"){
            mPwdVisibility = !mPwdVisibility
            mEtPwd.changeVisible(mPwdVisibility)
            (it as ImageView).setImageResource(
                ResourceUtils.getDrawableId(
                    mActivity,
                    if (mPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"
                )
            )
            // Puts the cursor back at the end of the password after toggling visibility.
            mEtPwd.setSelection(mEtPwd.length())
        }

    }

    /**
     * 获取短信验证码
     */
    private fun getCode() {
        val mobile = mEtMobile.text.toString().trim()
        // An invalid number ends here with no request sent.
        if (!mobile.checkPhoneNumLegal(mActivity)) { return }
        // Parameters are joined in this fixed order, with the client key appended directly after
        // the last value and no separator.
        val sign = "appid=${SdkConstants.APP_ID}&mobile=$mobile&type=4${SdkConstants.CLIENT_KEY}"
        request(
            RetrofitClient.api.sendSms(mobile, Constant.SMS_TYPE_RECOVER_PWD, MD5Util.md5(sign)),
            success =  {
                ToastUtils.showToast(mActivity, "短信验证码已发送到您的手机，请注意查收")
                mTvGetCode.startCountDown()
            }
        )
    }

    /**
     * 密码找回
     */
    private fun recoverPwd() {
        val mobile = mEtMobile.text.toString().trim()
        if (!mobile.checkPhoneNumLegal(mActivity)) { return }
        val code = mEtCode.text.toString().trim()
        if (code.isEmpty()) { showToast("请输入短信验证码"); return }
        val pwd = mEtPwd.text.toString().trim()
        if (pwd.isEmpty()) { showToast("请输入密码"); return }
        // The trimmed password is used both in the signature and in the request, so the two match.
        val sign = "mobile=$mobile&code=$code&password=$pwd&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"
        request(
            RetrofitClient.api.recoverPwd(mobile, code, pwd, MD5Util.md5(sign)),
            codeSuccessBlock = {
                showToast("密码找回成功")
                onBackPressed()
            }
        )
    }

    override fun onBackPressed() {
        // The login dialog is shown first, then super.onBackPressed runs.
        DialogUtils.showLoginDialog(mActivity)
        super.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mTvGetCode.release()
    }
}
