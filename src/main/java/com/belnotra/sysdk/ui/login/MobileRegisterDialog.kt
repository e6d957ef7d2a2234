/*
 * Runs a phone-number registration dialog. The user first requests an SMS code and then submits
 * their mobile number, code and password. Click handlers set up in initListener trigger two server
 * calls through the base dialog's request helper. getCode starts the code button's countdown once
 * the SMS is sent, while login checks the inputs in order before registering. On success, the
 * account is saved to the local user list if read-storage permission is granted, passed to
 * UserHelper, and replaced on screen by a login-success dialog.
 */
package com.belnotra.sysdk.ui.login

import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.checkPhoneNumLegal
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CountDownTimerTextView

class MobileRegisterDialog : BaseDialog() {
    companion object{
        const val TAG = "PhoneNumRegisterDialog"
    }
    /** 输入手机号  */
    private val mEtMobile: EditText by lazy { findView<EditText>("mw_et_mobile") }

    /** 输入验证码  */
    private val mEtCode: EditText by lazy { findView<EditText>("mw_et_code") }

    /** 输入密码  */
    private val mEtPwd: EditText by lazy { findView<EditText>("mw_et_pwd") }
    /**
     * Agreement checkbox; login stops with a toast while it is unchecked.
     */
    private val mCheckBox: CheckBox by lazy { findView<CheckBox>("mw_checkbox") }

    /** 获取验证码  */
    private val mTvGetCode: CountDownTimerTextView by lazy {  findView<CountDownTimerTextView>("mw_tv_get_code") }

    /** 密码是否可见  */
    private var mPwdVisibility = false

    override fun getLayoutName(): String {
        return "mw_mobile_register"
    }

    override fun initView() {}

    override fun initData() {}


    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_kf") { DialogUtils.showKfDialog(mActivity) }
        // Shows the username dialog first and then dismisses this one, using the
        // state-loss-tolerant dismiss.
        setClickListener("mw_tv_to_username_register") {
            DialogUtils.showUsernameRegDialog(mActivity)
            dismissAllowingStateLoss() }
        setClickListener("mw_tv_get_code") { getCode() }
        setClickListener("mw_tv_login") { login() }
        setClickListener("mw_tv_user_agreement") { DialogUtils.showUserAgreementDialog(mActivity) }
        setClickListener("mw_tv_private_agreement") { DialogUtils.showUserAgreementDialog(mActivity, UserAgreementDialog.TYPE_PRIVACY_POLICY) }
        // Flips the flag, applies it to the password field and swaps the icon. The cast expects
        // the clicked view to be an ImageView.
        setClickListener("mw_iv_pwd_visible") {
            mPwdVisibility = !mPwdVisibility
            mEtPwd.changeVisible(mPwdVisibility)
            (it as ImageView).setImageResource(
                ResourceUtils.getDrawableId(mActivity, if (mPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible")
            )
            // Puts the cursor back at the end of the password after the toggle.
            mEtPwd.setSelection(mEtPwd.length())
        }
    }

    /**
     * 返回再执行父类的
     */
    override fun onBackPressed() {
        // Opens the login dialog before the parent's back handling, so leaving registration lands
        // on login.
        DialogUtils.showLoginDialog(mActivity)
        super.onBackPressed()
    }

    /**
     * 获取验证码
     */
    private fun getCode() {
        val strMobile = mEtMobile.text.toString().trim()
        // Stops before building the request when the number fails the check.
        if (!strMobile.checkPhoneNumLegal(mActivity)) return
        // Joins the fields in a fixed order with the client key appended directly, then hashes
        // with MD5. For mobile 13800000000 the input is
        // "appid=<id>&mobile=13800000000&type=1<key>".
        val signOriginal =
            "appid=" + SdkConstants.APP_ID + "&mobile=" + strMobile + "&type=1" + SdkConstants.CLIENT_KEY
        Logger.i(TAG, "SIGN:" + MD5Util.md5(signOriginal))
        // The countdown starts only in the success callback, so a failed send leaves the button
        // usable.
        request(RetrofitClient.api.sendSms(strMobile, Constant.SMS_TYPE_REGISTER, MD5Util.md5(signOriginal))) {
            ToastUtils.showToast(mActivity, "短信验证码已发送到您的手机，请注意查收")
            mTvGetCode.startCountDown()
        }
    }

    /**
     * 手机号注册
     */
    private fun login() {

        // Checks run as phone, code non-empty, password, then agreement, and the first failure
        // returns.
        val strMobile = mEtMobile.text.toString().trim()
        if (!strMobile.checkPhoneNumLegal(mActivity)) return

        val strCode = mEtCode.text.toString().trim()
        if (strCode.isEmpty()) {
            ToastUtils.showToast(mActivity, "请输入短信验证码")
            return
        }
        val strPwd = mEtPwd.text.toString().trim()
        if (!strPwd.checkPwdLegal(mActivity)) return
        if (!mCheckBox.isChecked) {
            ToastUtils.showToast(mActivity, "请先同意用户注册协议和隐私政策")
            return
        }

        request(RetrofitClient.api.mobileRegister(strCode, strMobile, strPwd)) { it: UserInfo ->
            showToast("注册成功")
            // 处理手机注册时同时登陆（注册成功自动加入登录列表）
            if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                // A fresh DAO is opened for this single insert and closed right after.
                val dao = UserInfoDao(mActivity)
                val entity = UserInfoDaoEntity(it)
                entity.username = strMobile  // 登录账号
                entity.pwd = strPwd
                dao.insert(entity)
                dao.closeDataBase()
            }
            //保存并同步
            UserHelper.loginSuccess(it)

            // Dismisses this dialog before showing the success dialog.
            dismissAllowingStateLoss()
            DialogUtils.showLoginSuccessDialog(mActivity)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the code button's countdown when the view is torn down.
        mTvGetCode.release()
    }
}
