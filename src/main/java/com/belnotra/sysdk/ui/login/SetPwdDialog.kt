/*
 * Dialog that sets an account password from a SetPwdEntity passed in its arguments. On confirm,
 * setPwd checks both fields, sends the id, password and token with an MD5 signature, and on
 * success may write the password to the local user table, sets Constant.HAS_SET_PWD, closes itself
 * and opens the small username dialog. The later button opens that same dialog without any
 * request. The two eye icons toggle whether each field shows its text.
 */
package com.belnotra.sysdk.ui.login

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.SetPwdEntity
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils

/**
 * 设置密码
 */
class SetPwdDialog: BaseDialog() {
    override fun getLayoutName(): String {
        return "mw_set_pwd"
    }

    companion object {
        /**
         * Create the dialog only through this method, because mSetPwdEntity reads the same
         * "key_set_pwd" bundle key and its cast fails if the argument is missing.
         */
        fun newInstance(setPwdEntity: SetPwdEntity): SetPwdDialog {
            val dialog = SetPwdDialog()
            val bundle = Bundle()
            bundle.putSerializable("key_set_pwd", setPwdEntity)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * The user can leave only through the confirm or later buttons.
     */
    override fun getCancelAble() = false

    private var mPwdVisibility = false
    private var mConfirmPwdVisibility = false

    /**
     * Lazy, so the arguments are read on first use, after the dialog has been created.
     */
    private val mSetPwdEntity by lazy {
        arguments?.getSerializable("key_set_pwd") as SetPwdEntity
    }
    private val mEtPwd by lazy { findView<EditText>("mw_et_pwd") }
    private val mEtConfirmPwd by lazy { findView<EditText>("mw_et_confirm_pwd") }

    /**—————————————————————————————————— api ————————————————————————————————**/

    private fun setPwd() {
        val password = mEtPwd.text.toString().trim()
        // checkPwdLegal gets mActivity, and when it returns false setPwd stops, so no request is
        // sent.
        if (!password.checkPwdLegal(mActivity)) {
            return
        }

        val passwordConfirm = mEtConfirmPwd.text.toString().trim()
        if (passwordConfirm.isEmpty()) {
            showToast("请输入密码")
            return
        }
        // The confirmation needs at least 6 characters; "abc12" (5) stops here.
        if (passwordConfirm.length < 6) {
            showToast("确认密码长度不能小于6位")
            return
        }
        // The two fields are compared after trimming, so " abc123" and "abc123" match.
        if (password != passwordConfirm) {
            showToast("两次输入密码不一致")
            return
        }

        // The sign is id, password, token and appid joined as query pairs, with the client key
        // appended directly after the appid value. MD5Util.md5 hashes this text and the result is
        // sent with the request.
        val sign = "id=" + mSetPwdEntity.id + "&password=" + password +
                "&token=" + mSetPwdEntity.token + "&appid=" + SdkConstants.APP_ID + SdkConstants.CLIENT_KEY
        request(RetrofitClient.api.setPwd(
                mSetPwdEntity.id, password, mSetPwdEntity.token, MD5Util.md5(sign)
        ), success = {
            showToast("设置密码成功")
            if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                // 更新数据库
                val userInfoDao = UserInfoDao(mActivity)
                // The local copy is updated only when read storage permission is granted;
                // otherwise only the server has the new password.
                userInfoDao.updatePwd(mSetPwdEntity.id, password)
                userInfoDao.closeDataBase()
            }
            Constant.HAS_SET_PWD = true
            // 关闭设置密码弹窗、展示成功弹窗
            dismissAllowingStateLoss()
            DialogUtils.showSmallUsernameDialog(mActivity)
        })
    }

    /**—————————————————————————————————— 设置ui ————————————————————————————————**/

    override fun initView() {}

    override fun initListener() {
        // 确认
        setClickListener("mw_tv_ok") {
            setPwd()
        }
        // 稍后修改
        setClickListener("mw_tv_later") {
            // 展示成功弹窗
            DialogUtils.showSmallUsernameDialog(mActivity)
            // 关闭设置密码弹窗
            dismissAllowingStateLoss()
        }
        // 设置密码 是否显示
        setClickListener("mw_iv_pwd_visible") {
            // Flip the state first so that the field mode and the icon both follow the new value.
            mPwdVisibility = !mPwdVisibility
            mEtPwd.changeVisible(mPwdVisibility)
            (it as ImageView).setImageResource(ResourceUtils.getDrawableId(
                    mActivity,
                    if (mPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"
            ))
            // Changing the visibility can move the cursor, so it is put back after the last
            // character.
            mEtPwd.setSelection(mEtPwd.length()) // 光标置为最后
        }
        // 确认密码 是否显示
        setClickListener("mw_iv_confirm_pwd_visible") {
            mConfirmPwdVisibility = !mConfirmPwdVisibility
            mEtConfirmPwd.changeVisible(mConfirmPwdVisibility)
            (it as ImageView).setImageResource(ResourceUtils.getDrawableId(
                    mActivity,
                    if (mConfirmPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"
            ))
            mEtConfirmPwd.setSelection(mEtConfirmPwd.length())
        }
    }

    override fun initData() {}
}
