/*
 * A dialog that creates an account in one of two ways: from a typed username and password, or
 * through one-tap registration with a generated password. Both paths send a request through
 * RetrofitClient.api. On success they mark the user as logged in with UserHelper, dismiss this
 * dialog and open the next one. They also store the credentials locally through insertUserInfo.
 * mPwdVisibility holds the state of the password toggle, so the field's visibility and the icon
 * change together.
 */
package com.belnotra.sysdk.ui.login

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.ext.checkUsernameLegal
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import java.security.SecureRandom

class UsernameRegisterDialog : BaseDialog() {


    private val mEtUsername: EditText by lazy { findView<EditText>("mw_et_username") }
    private val mEtPwd: EditText by lazy { findView<EditText>("mw_et_pwd") }
    private val mCheckBox: CheckBox by lazy { findView<CheckBox>("mw_checkbox") }
    private val mIvUsernameClear: ImageView by lazy { findView<ImageView>("mw_iv_username_clear") }

    private var mPwdVisibility = false
    override fun getLayoutName(): String =
        "mw_username_register"

    override fun initView() {

        mEtUsername.addTextChangedListenerDsl {
            afterTextChanged {
                // The clear icon shows only while the username has text, and INVISIBLE keeps its
                // space in the layout.
                mIvUsernameClear.visibility = if (it.isNullOrEmpty().not()) View.VISIBLE else View.INVISIBLE
            }
        }

        // Clearing the text fires afterTextChanged, which hides the icon again.
        mIvUsernameClear.setOnClickListener { mEtUsername.setText(null) }
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity)
        }
        setClickListener("mw_tv_register") {
            register()
        }
        setClickListener("mw_tv_to_one_key_register") {
            oneKeyRegister()
        }
        setClickListener("mw_tv_user_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity)
        }
        setClickListener("mw_tv_private_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity, UserAgreementDialog.TYPE_PRIVACY_POLICY)
        }
        setClickListener("mw_tv_to_mobile_register") {
            DialogUtils.showMobileRegDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_iv_pwd_visible") {
            mPwdVisibility = !mPwdVisibility
            mEtPwd.changeVisible(mPwdVisibility)
            (it as ImageView).setImageResource(
                ResourceUtils.getDrawableId(
                    mActivity,
                    if (mPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"
                )
            )
            // Puts the cursor back at the end of the password after the toggle.
            mEtPwd.setSelection(mEtPwd.length())
        }
    }

    override fun initData() {

    }


    override fun onBackPressed() {
        // The login dialog opens before super closes this one, so the user returns to login.
        DialogUtils.showLoginDialog(mActivity)
        super.onBackPressed()
    }


    private fun register() {
        val username = mEtUsername.text.toString().trim()
        // The checks run in order: username, password, then the agreement box. The first failure
        // returns, so no request is sent.
        if (username.checkUsernameLegal(mActivity).not()) return
        val pwd = mEtPwd.text.toString().trim()
        if (pwd.checkPwdLegal(mActivity).not()) return
        if (mCheckBox.isChecked.not()) {
            // Tells the user to accept the user registration agreement and privacy policy first.
            ToastUtils.showToast(mActivity, "请先同意用户注册协议和隐私政策")
            return
        }
        // The trimmed username and password are sent, and the same trimmed values are saved on
        // success.
        request(RetrofitClient.api.usernameRegister(username, pwd)) {
            UserHelper.loginSuccess(it)
            insertUserInfo(it, username, pwd)
            dismissAllowingStateLoss()
            DialogUtils.showLoginSuccessDialog(mActivity)
        }
    }

    private fun oneKeyRegister() {
        // random six-digit password
        val pwd = (SecureRandom().nextInt(900000) + 100000).toString()
        // nextInt(900000) returns 0 to 899999, and adding 100000 gives 100000 to 999999, so the
        // password always has six digits.
        request(RetrofitClient.api.oneKeyRegister(pwd)) {
            // The generated password is passed to the dialog with the result. The stored username
            // comes from the server response, not from the input.
            DialogUtils.showOneKeyRegDialog(mActivity, pwd, it)
            UserHelper.loginSuccess(it)
            dismissAllowingStateLoss()
            insertUserInfo(it, it.username, pwd)
        }
    }

    private fun insertUserInfo(userInfo: UserInfo, username: String?, pwd: String) {
        // Credentials are saved only when read-storage permission is granted. Without it, nothing
        // is stored and no message is shown.
        if (PermissionUtils.hasReadStoragePermission(mActivity)) {
            val dao = UserInfoDao(mActivity)
            // The entity is built from the server's UserInfo, then its username and pwd are
            // replaced with the local values.
            val userEntity = UserInfoDaoEntity(userInfo).apply {
                this.username = username
                this.pwd = pwd
            }
            dao.insert(userEntity)
            // The database is closed straight after the single insert.
            dao.closeDataBase()
        }
    }
}
