/*
 * Runs the account-and-password login dialog, with a second path that logs in through a separately
 * installed helper app. The account path checks the username, the password rule and the agreement
 * checkbox in that order. It then sends a request signed with the MD5 of a fixed-order parameter
 * string. A success handler stores the session, saves the account locally when storage permission
 * is granted, and closes this dialog to show a success dialog. For the helper-app path, an
 * activity is started in the other app, and the token and user id that come back by broadcast
 * follow the same success steps; the receiver is registered in initData and unregistered in
 * onDestroy.
 */
package com.belnotra.sysdk.ui.login

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.constant.ScreenType
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.LogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.PreferencesHelper
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.AccountPopupWindow
import com.belnotra.sysdk.widget.CommonDialog

class LoginDialog : BaseDialog() {

    /**
     * View lookups are lazy and go by resource name, so they must be first read only after the
     * layout is inflated.
     */
    val mIvUsernameClear by lazy { findView<ImageView>("mw_iv_username_clear") }

    val mEtUsername by lazy { findView<EditText>("mw_et_username") }

    val mEtPwd by lazy { findView<EditText>("mw_et_pwd") }

    val mIvUsernameMore by lazy { findView<ImageView>("mw_iv_username_more") }

    val mIvPwdVisible by lazy { findView<ImageView>("mw_iv_pwd_visible") }

    val mLlUsername by lazy { findView<LinearLayout>("mw_ll_username") }

    /**
     * A missing token or user id extra becomes an empty string, so a broadcast lacking either one
     * shows the failure toast instead of logging in.
     */
    private val authLoginReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AUTH_LOGIN_ACTION) {
                val token = intent.getStringExtra("token") ?: ""
                val sdkUserId = intent.getStringExtra("sdk_user_id") ?: ""
                if (token.isNotEmpty() && sdkUserId.isNotEmpty()) {
                    authLogin(token, sdkUserId)
                } else {
                    showToast("授权失败请稍后再试")
                }
            }
        }
    }

    private fun authLogin(token: String, sdkUserId: String) {
        LogUtils.i("authLogin")
        // Fields are joined in a fixed order and the client key is appended with no separator
        // before hashing; any change to order or separators changes the digest that is sent.
        val sign = "appid=${SdkConstants.APP_ID}&uid=$sdkUserId&token=$token&machine_code=${DeviceConstant.mathine_code}${SdkConstants.CLIENT_KEY}"
        request(RetrofitClient.api.authLogin(sdkUserId, token, MD5Util.md5(sign))) {
            UserHelper.loginSuccess(it)

            // The account is saved locally only with storage permission, and the DAO is closed
            // right after the insert.
            if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                val userInfoDao = UserInfoDao(mActivity)
                val userInfo = UserInfoDaoEntity(it)
                // Here the username comes from the response and no password is stored, unlike the
                // account login.
                userInfo.username = it.username
                userInfoDao.insert(userInfo)
                userInfoDao.closeDataBase()
            }

            // The account login clears these two preference values, so they stay set only after a
            // helper-app login.
            PreferencesHelper.setAuthLoginToken(token)
            PreferencesHelper.setAuthLoginUserId(sdkUserId)

            dismissAllowingStateLoss()
            DialogUtils.showLoginSuccessDialog(mActivity)
        }
    }

    /**
     * This is false while the password is hidden and is flipped by the eye icon.
     */
    var mPwdVisibility = false

    /**
     * The popup is built once, on first use, by a factory that is given this dialog.
     */
    private val usernamePopup: AccountPopupWindow by lazy { UsernamePopupFactory(this).invoke() }

    fun closeAccountPop() {
        usernamePopup.dismiss()
    }

    /**
     * This list is filled in initData; entry 0 prefills the fields, and an empty list hides the
     * more-accounts arrow.
     */
    val mDbUsernameList = ArrayList<UserInfoDaoEntity>()

    private val mCheckbox by lazy { findView<CheckBox>("mw_checkbox") }

    /**
     * Each check returns early without a request, so a request is sent only when all three checks
     * pass.
     */
    fun login() {
        val username = mEtUsername.text.toString().trim()
        if (username.isEmpty()) {
            ToastUtils.showToast(mActivity, "请输入账号")
            return
        }
        val pwd = mEtPwd.text.toString().trim()
        if (!pwd.checkPwdLegal(mActivity)) {
            return
        }
        if (!mCheckbox.isChecked) {
            // Landscape uses the dialog's own toast; other orientations use a centered toast.
            if (SdkConstants.SCREEN_TYPE == ScreenType.LANDSCAPE) {
                showToast("请先阅读并同意用户协议及隐私协议")

            } else {
                ToastUtils.showCenterToast(mActivity, "请先阅读并同意用户协议及隐私协议")
            }
            return
        }
        // The password is trimmed before it is signed, and system=1 is fixed. For username a and
        // password b, the string starts "username=a&password=b&appid=".
        val sign = "username=$username&password=$pwd&appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}&system=1&machine_code=${DeviceConstant.mathine_code}${SdkConstants.CLIENT_KEY}"
        request(RetrofitClient.api.login(username, pwd, MD5Util.md5(sign))) {
            UserHelper.loginSuccess(it)

            if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                val userInfoDao = UserInfoDao(mActivity)
                val userInfo = UserInfoDaoEntity(it)
                // The typed username and the trimmed password are what get saved for later
                // prefill.
                userInfo.username = username
                userInfo.pwd = pwd
                userInfoDao.insert(userInfo)
                userInfoDao.closeDataBase()
            }

            // Any stored helper-app login values are removed once an account login succeeds.
            PreferencesHelper.clearAuthLoginToken()
            PreferencesHelper.clearAuthLoginUserId()

            dismissAllowingStateLoss()
            DialogUtils.showLoginSuccessDialog(mActivity)
        }
    }

    private fun showDownloadMwzsDialog(confirmListener: (TextView, CommonDialog) -> Unit) {
        DialogUtils.showCommonDialog(
            mActivity,
            "温馨提示",
            "授权登录需安装魔玩助手！<br>是否前去下载？",
            confirmText = "下载APP",
            confirmListener = confirmListener
        )
    }

    private fun showMoreUsernamePopup() {
        usernamePopup.showAsViewDown(mLlUsername)
    }

    private fun toAuthLogin() {
        // If the helper app is installed, an explicit-component intent carrying this app's package
        // name starts its activity. Otherwise a dialog is shown whose confirm button closes it and
        // opens box_url.
        if (AppUtils.checkAppInstalled(mActivity, Constant.MWZS_PACKAGE_NAME)) {
            val componentName = ComponentName(
                Constant.MWZS_PACKAGE_NAME,
                "com.shanling.mwzs.ui.user.login.AuthLoginActivity"
            )
            val authNewIntent = Intent()
            authNewIntent.component = componentName
            authNewIntent.putExtra("game_package_name", mActivity.packageName)
            startActivity(authNewIntent)
        } else {
            showDownloadMwzsDialog { _, dialog ->
                dialog.dismissAllowingStateLoss()
                AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().box_url)
            }
        }
    }

    override fun getLayoutName(): String {
        // The layout depends on screen orientation, and both layouts must contain every view name
        // looked up here.
        return if (SdkConstants.SCREEN_TYPE == ScreenType.LANDSCAPE) "mw_login_landscape" else "mw_login"
    }

    override fun initView() {
        mEtUsername.addTextChangedListenerDsl(UsernameClearIconWatch(this))
        mIvUsernameClear.setOnClickListener {
            // Clearing the account also clears the password.
            mEtUsername.setText(null)
            mEtPwd.setText(null)
        }
    }

    override fun initData() {
        // Without storage permission nothing is loaded, the checkbox keeps its layout state, and
        // the more-accounts arrow ends up hidden.
        if (PermissionUtils.hasReadStoragePermission(mActivity)) {
            val userInfoDao = UserInfoDao(mActivity)
            val userInfoList = userInfoDao.userInfoList
            if (!userInfoList.isNullOrEmpty()) {
                mDbUsernameList.addAll(userInfoList)
            }
            if (mDbUsernameList.isNotEmpty()) {
                mEtUsername.setText(mDbUsernameList[0].username)
                mEtPwd.setText(mDbUsernameList[0].pwd)
            }
            // The agreement checkbox starts checked only when a saved account exists.
            mCheckbox.isChecked = mDbUsernameList.isNotEmpty()
            userInfoDao.closeDataBase()
        }

        // The eye icon is shown when no password was prefilled.
        if (mEtPwd.text.isEmpty()) {
            mIvPwdVisible.visible()
        }
        mIvUsernameMore.visibility = if (mDbUsernameList.isEmpty()) View.GONE else View.VISIBLE
        val intentFilter = IntentFilter()
        intentFilter.addAction(AUTH_LOGIN_ACTION)
        // The receiver is registered on the host activity; onDestroy removes it.
        mActivity.registerReceiver(authLoginReceiver, intentFilter)
    }

    override fun initListener() {
        findView<TextView>("mw_tv_login").clickListener { login() }
        // Switching actions show the next dialog and then dismiss this one.
        setClickListener("mw_tv_to_verify_login") {
            VerifyCodeLoginDialog().show(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity)
        }

        setClickListener("mw_tv_to_register") {
            DialogUtils.showMobileRegDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_tv_find_pwd") {
            DialogUtils.showForgetPwdDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_iv_username_more") {
            // The arrow is turned up before the account popup drops below the username row.
            mIvUsernameMore.setImageResource(ResourceUtils.getDrawableId(mActivity, "mw_ic_arrow_up"))
            showMoreUsernamePopup()
        }
        setClickListener("mw_iv_pwd_visible") {
            mPwdVisibility = !mPwdVisibility
            mEtPwd.changeVisible(mPwdVisibility)
            (it as ImageView).setImageResource(ResourceUtils.getDrawableId(mActivity, if (mPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"))
            // The cursor is moved to the end of the password after its visibility changes.
            mEtPwd.setSelection(mEtPwd.length())
        }
        mEtPwd.addTextChangedListenerDsl(PwdVisibleIconWatch(this))
        setClickListener("mw_tv_user_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity)
        }
        setClickListener("mw_tv_private_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity, UserAgreementDialog.TYPE_PRIVACY_POLICY)
        }
        setClickListener("mw_tv_auth_login") {
            toAuthLogin()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The cancel callback runs after the default back handling, and only if a login callback
        // is set.
        CallbackManager.instance.loginCallback?.onLoginCancel()
    }

    companion object {
        /**
         * The receiver filters on this action in both the IntentFilter and onReceive.
         */
        const val AUTH_LOGIN_ACTION = "com.shanling.mwzs.authlogin"
    }

    override fun onDestroy() {
        super.onDestroy()
        // This undoes the registerReceiver call made in initData.
        mActivity.unregisterReceiver(authLoginReceiver)
    }

}
