/*
 * Resets the password with an SMS code sent to the logged-in user's bound mobile. initView shows
 * the masked number and offers the old-password route only when Constant.HAS_SET_PWD is true.
 * getCode sends a recover-password SMS and starts the countdown, and modifyPwd checks the input
 * and calls recoverPwd. On success onPwdModified saves the password and goes back, and back always
 * reopens the account dialog.
 */
package com.belnotra.sysdk.ui.user

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CountDownTimerTextView

/**
 * 修改密码（手机验证码）
 */
class ModifyPwdByMobileDialog : BaseDialog() {

    private val mEtCode by lazy { findView<EditText>("mw_et_code") }
    private val mEtPwd by lazy { findView<EditText>("mw_et_pwd") }
    private val mTvGetCode by lazy { findView<CountDownTimerTextView>("mw_tv_get_code") }
    private var mPwdVisibility = false

    /**
     * Read fresh from UserHelper on each access, and an empty string when no user is logged in.
     */
    private val mobile: String
        get() = UserHelper.userInfo?.mobile ?: ""

    override fun getLayoutName(): String = "mw_modify_pwd_by_mobile"

    override fun initView() {
        // Numbers of 11 or more characters keep the first three and everything from index 7, so
        // 12345678901 shows as 123****8901. Shorter numbers are shown in full.
        findView<TextView>("mw_tv_mobile_tips").text = if (mobile.length >= 11)
            "验证码将发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length)
        else
            "验证码将发送至$mobile"
        // 未设置过密码时不能用原密码修改
        findView<View>("mw_tv_to_modify_pwd").setVisibleOrGone(Constant.HAS_SET_PWD)
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
        setClickListener("mw_tv_ok") { modifyPwd() }
        // 通过原密码修改
        setClickListener("mw_tv_to_modify_pwd") {
            DialogUtils.showModifyPwdDialog(mActivity)
            dismissAllowingStateLoss()
        }
        mTvGetCode.clickListener { getCode() }
        setClickListener("mw_iv_pwd_visible") {
            mPwdVisibility = !mPwdVisibility
            mEtPwd.changeVisible(mPwdVisibility)
            (it as ImageView).setImageResource(
                ResourceUtils.getDrawableId(
                    mActivity,
                    if (mPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"
                )
            )
            // Puts the cursor back at the end of the text after the visibility change.
            mEtPwd.setSelection(mEtPwd.length())
        }
    }

    override fun initData() {}

    /**
     * 获取短信验证码
     */
    private fun getCode() {
        // Uses the recover-password SMS type, the same flow that recoverPwd completes. CLIENT_KEY
        // is appended with no separator before hashing.
        val sign = "appid=${SdkConstants.APP_ID}&mobile=$mobile&type=${Constant.SMS_TYPE_RECOVER_PWD}${SdkConstants.CLIENT_KEY}"
        request(RetrofitClient.api.sendSms(mobile, Constant.SMS_TYPE_RECOVER_PWD, MD5Util.md5(sign))) {
            ToastUtils.showToast(mActivity, "短信验证码已发送到您的手机，请注意查收")
            // Runs only in the success block, so a failed send leaves the button free of a
            // countdown.
            mTvGetCode.startCountDown()
        }
    }

    /**
     * 通过验证码重设密码
     */
    private fun modifyPwd() {
        val code = mEtCode.text.toString().trim()
        if (code.isEmpty()) {
            showToast("请输入短信验证码")
            return
        }
        val pwd = mEtPwd.text.toString().trim()
        if (!pwd.checkPwdLegal(mActivity)) {
            return
        }
        // The field order in the sign (mobile, code, password, appid, then key) differs from the
        // argument order of the call.
        val sign = "mobile=$mobile&code=$code&password=$pwd&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"
        // The uid may be null here, in which case onPwdModified skips the local save.
        request(RetrofitClient.api.recoverPwd(mobile, code, pwd, MD5Util.md5(sign)), codeSuccessBlock = {
            onPwdModified(UserHelper.userInfo?.uid, pwd)
        })
    }

    override fun onBackPressed() {
        DialogUtils.showAccountDialog(mActivity)
        super.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the countdown view once the dialog's view hierarchy is gone.
        mTvGetCode.release()
    }
}
