/*
 * Runs a phone-number and SMS-code login dialog. Taps are routed to other dialogs through
 * DialogUtils. getCode sends an MD5-signed SMS request and starts the countdown once it succeeds.
 * login checks the number, the code and the agreement checkbox, then sends a signed login request.
 * On success it records the user, closes this dialog and opens either the set-password or the
 * login-success dialog.
 */
package com.belnotra.sysdk.ui.login

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.constant.ScreenType
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.SetPwdEntity
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.checkPhoneNumLegal
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CountDownTimerTextView

/**
 * 短信验证码登录页面
 */
class VerifyCodeLoginDialog : BaseDialog() {

    private val mEtMobile by lazy { findView<EditText>("mw_et_mobile") }
    private val mEtCode by lazy { findView<EditText>("mw_et_code") }
    private val mTvGetCode by lazy { findView<CountDownTimerTextView>("mw_tv_get_code") }
    private val mIvUsernameClear by lazy { findView<ImageView>("mw_iv_username_clear") }
    private val mCheckbox by lazy { findView<CheckBox>("mw_checkbox") }

    override fun getLayoutName() = "mw_verify_code_login"

    override fun initView() {
        mEtMobile.addTextChangedListenerDsl {
            afterTextChanged {
                // A null Editable counts as length 0. INVISIBLE, not GONE, keeps the icon's layout
                // space while it is hidden.
                mIvUsernameClear.visibility = if ((it?.length ?: 0) > 0) View.VISIBLE else View.INVISIBLE
            }
        }
        mIvUsernameClear.setOnClickListener {
            // Clearing the field fires afterTextChanged, which then hides the clear icon.
            mEtMobile.setText(null)
        }
    }

    override fun initData() {
    }

    override fun initListener() {
        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity)
        }
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        findView<TextView>("mw_btn_login").clickListener {
            login()
        }
        setClickListener("mw_tv_to_username_login") {
            // Switching to username login reuses onBackPressed, so it reopens the login dialog
            // just as the back icon does.
            onBackPressed()
        }
        setClickListener("mw_tv_to_register") {
            DialogUtils.showMobileRegDialog(mActivity)
            // This dialog is dismissed after the registration dialog is shown, so only the new one
            // stays open.
            dismissAllowingStateLoss()
        }
        mTvGetCode.clickListener {
            getCode()
        }
        setClickListener("mw_tv_user_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity)
        }
        setClickListener("mw_tv_private_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity, UserAgreementDialog.TYPE_PRIVACY_POLICY)
        }
    }

    override fun onBackPressed() {
        // The login dialog is shown before super closes this one.
        DialogUtils.showLoginDialog(mActivity)
        super.onBackPressed()
    }

    /**
     * 请求验证码
     */
    private fun getCode() {
        val mobile = mEtMobile.text.toString().trim()
        // A false result stops the request, so no SMS is sent for a rejected number.
        if (!mobile.checkPhoneNumLegal(mActivity)) {
            return
        }
        // The fields are joined in a fixed order and CLIENT_KEY is appended with no separator
        // before hashing.
        val sign = "appid=${SdkConstants.APP_ID}&mobile=$mobile&type=5${SdkConstants.CLIENT_KEY}"
        request(RetrofitClient.api.sendSms(
            mobile = mobile,
            type = Constant.SMS_TYPE_LOGIN,
            sign = MD5Util.md5(sign)
        )) {
            ToastUtils.showToast(mActivity, "短信验证码已发送到您的手机，请注意查收")
            // The countdown starts only in the success callback, so a failed request leaves the
            // button usable.
            mTvGetCode.startCountDown()
        }
    }

    /**
     * 验证码登录
     */
    private fun login() {
        val username = mEtMobile.text.toString().trim()
        if (!username.checkPhoneNumLegal(mActivity)) {
            return
        }
        val code = mEtCode.text.toString().trim()
        if (code.isEmpty()) {
            ToastUtils.showToast(mActivity, "请输入短信验证码")
            return
        }

        // The agreement check runs after the phone and code checks, so field errors are reported
        // first.
        if (!mCheckbox.isChecked) {
            // Landscape uses the dialog's own showToast; other orientations use a centred toast.
            if (SdkConstants.SCREEN_TYPE == ScreenType.LANDSCAPE)
                showToast("请先阅读并同意用户协议及隐私协议")
            else
                ToastUtils.showCenterToast(mActivity, "请先阅读并同意用户协议及隐私协议")
            return
        }

        val sign =
            "mobile=$username&code=$code&appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}&system=1&machine_code=${DeviceConstant.mathine_code}${SdkConstants.CLIENT_KEY}"
        request(RetrofitClient.api.codeLogin(
            mobile = username,
            code = code,
            sign = MD5Util.md5(sign)
        )) {
            UserHelper.loginSuccess(it)
            // The account is saved locally only with read-storage permission; without it, login
            // still completes.
            if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                val dao = UserInfoDao(mActivity)
                val userInfoDaoEntity = UserInfoDaoEntity(it)
                // The stored username is set to the typed mobile number.
                userInfoDaoEntity.username = username
                dao.insert(userInfoDaoEntity)
                dao.closeDataBase()
            }
            // This dialog is dismissed before the follow-up dialog opens.
            dismissAllowingStateLoss()

            val setPassword: SetPwdEntity? = it.set_password
            // A non-null set_password clears HAS_SET_PWD and shows the set-password dialog instead
            // of the success dialog.
            if (setPassword != null) {
                Constant.HAS_SET_PWD = false
                DialogUtils.showSetPwdDialog(mActivity, setPassword)
            } else {
                DialogUtils.showLoginSuccessDialog(mActivity)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The countdown view is released when the view is destroyed, after super has run.
        mTvGetCode.release()
    }
}
