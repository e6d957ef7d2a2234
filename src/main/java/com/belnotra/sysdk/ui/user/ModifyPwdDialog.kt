/*
 * Changes the password using the old one, and holds onPwdModified, the success step shared with
 * the SMS route. modifyPwd checks the three fields in order and stops at the first problem, then
 * sends a signed modifyPwd request for the logged-in user. Each password field has its own
 * visibility flag and eye icon, toggled through changePwdVisible. Back reopens the account dialog,
 * which is also where a successful change ends up.
 */
package com.belnotra.sysdk.ui.user

import android.widget.EditText
import android.widget.ImageView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils

/**
 * 修改密码（原密码）
 */
class ModifyPwdDialog : BaseDialog() {

    private val mEtOldPwd by lazy { findView<EditText>("mw_et_old_pwd") }
    private val mEtPwd by lazy { findView<EditText>("mw_et_pwd") }
    private val mEtConfirmPwd by lazy { findView<EditText>("mw_et_confirm_pwd") }

    /**
     * All three fields start hidden and toggle independently.
     */
    private var mOldPwdVisibility = false
    private var mPwdVisibility = false
    private var mConfirmPwdVisibility = false

    override fun getLayoutName(): String = "mw_modify_pwd"

    override fun initView() {}

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
        setClickListener("mw_tv_ok") { modifyPwd() }
        // 通过手机验证码修改
        setClickListener("mw_tv_to_modify_pwd_by_mobile") {
            DialogUtils.showModifyPwdByMobileDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_iv_old_pwd_visible") {
            mOldPwdVisibility = !mOldPwdVisibility
            changePwdVisible(mEtOldPwd, it as ImageView, mOldPwdVisibility)
        }
        setClickListener("mw_iv_pwd_visible") {
            mPwdVisibility = !mPwdVisibility
            changePwdVisible(mEtPwd, it as ImageView, mPwdVisibility)
        }
        setClickListener("mw_iv_confirm_pwd_visible") {
            mConfirmPwdVisibility = !mConfirmPwdVisibility
            changePwdVisible(mEtConfirmPwd, it as ImageView, mConfirmPwdVisibility)
        }
    }

    override fun initData() {}

    private fun changePwdVisible(editText: EditText, imageView: ImageView, visible: Boolean) {
        editText.changeVisible(visible)
        imageView.setImageResource(ResourceUtils.getDrawableId(
                mActivity,
                if (visible) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"
        ))
        // Keeps the cursor at the end of the text after the visibility change.
        editText.setSelection(editText.length())
    }

    private fun modifyPwd() {
        val oldPassword = mEtOldPwd.text.toString().trim()
        if (oldPassword.isEmpty()) {
            showToast("请输入原密码")
            return
        }
        val password = mEtPwd.text.toString().trim()
        if (!password.checkPwdLegal(mActivity)) {
            return
        }
        val passwordConfirm = mEtConfirmPwd.text.toString().trim()
        // Both values are compared after trimming, so differing trailing spaces alone never cause
        // a mismatch.
        if (password != passwordConfirm) {
            showToast("两次输入密码不一致")
            return
        }
        // With no logged-in user the click does nothing more, even after all checks have passed.
        val userInfo = UserHelper.userInfo ?: return
        // The sign source is id, old_password, password, token and appid joined by &, with
        // CLIENT_KEY appended directly, then hashed by MD5Util.md5.
        val signSource = "id=" + userInfo.uid + "&old_password=" + oldPassword + "&password=" + password +
                "&token=" + userInfo.token + "&appid=" + SdkConstants.APP_ID + SdkConstants.CLIENT_KEY
        request(RetrofitClient.api.modifyPwd(userInfo.uid, oldPassword, password, userInfo.token, MD5Util.md5(signSource)), codeSuccessBlock = {
            onPwdModified(userInfo.uid, password)
        })
    }

    override fun onBackPressed() {
        DialogUtils.showAccountDialog(mActivity)
        super.onBackPressed()
    }
}

/**
 * 修改密码成功：更新本地保存的密码，回到账号页
 */
internal fun BaseDialog.onPwdModified(uid: String?, pwd: String) {
    // Called from the success callbacks of both password dialogs.
    showToast("修改密码成功")
    // The local record is updated only when there is a uid and read-storage permission is granted;
    // otherwise it is left unchanged.
    if (uid != null && PermissionUtils.hasReadStoragePermission(mActivity)) {
        val userInfoDao = UserInfoDao(mActivity)
        userInfoDao.updatePwd(uid, pwd)
        userInfoDao.closeDataBase()
    }
    // Marks a password as set, which makes ModifyPwdByMobileDialog show its old-password route
    // from then on.
    Constant.HAS_SET_PWD = true
    // Both dialogs override onBackPressed to show the account dialog first, so a successful change
    // lands on the account page.
    onBackPressed()
}
