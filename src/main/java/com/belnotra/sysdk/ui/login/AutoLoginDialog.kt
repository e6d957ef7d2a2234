/*
 * Tries to log in silently when the dialog opens, first with a stored auth token and user id, and
 * otherwise with the last username and password saved in the local database. If neither is
 * available, or the request fails, it hands over to the login dialog. A countdown on the
 * switch-account label and a minimum display time of 3000 ms keep the dialog on screen. A
 * successful login records the user, saves the account row, and opens the login-success dialog.
 * The delayed work in the handler and the timer are cleared in onDestroy.
 */
package com.belnotra.sysdk.ui.login

import android.os.CountDownTimer
import android.os.Handler
import android.widget.TextView
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.LogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PreferencesHelper

class AutoLoginDialog : BaseDialog() {

    private val mTvSwitchAccount: TextView by lazy { findView<TextView>("mw_tv_switch_account") }

    private var mLoginStartTimestamp: Long = 0

    /**
     * The label shows millisUntilFinished / 1000 using integer division, so starting near 3500 ms
     * it reads 3, then 2 and 1, and onFinish writes 0.
     */
    private val mCountDownTimer = object : CountDownTimer(3500, 1000) {

        override fun onFinish() {
            mTvSwitchAccount.text = "切换账号(0)"
        }

        override fun onTick(millisUntilFinished: Long) {
            mTvSwitchAccount.text = "切换账号(${millisUntilFinished / 1000})"
        }
    }

    /**
     * Holds the delayed success step posted by processLoginSuccess; it is emptied on
     * switch-account and in onDestroy so that step cannot run once the dialog is gone.
     */
    private val mHandler = Handler()

    override fun getLayoutName(): String {
        return "mw_auto_login"
    }

    override fun initView() {

    }

    override fun initData() {
        //1.先根据本地保存的授权信息登录
        val authLoginToken = PreferencesHelper.getAuthLoginToken()
        val authLoginUserId = PreferencesHelper.getAuthLoginUserId()
        // The token path is taken only when both the token and the user id are non-empty.
        if(authLoginToken.isNotEmpty() && authLoginUserId.isNotEmpty()) {
            mCountDownTimer.start()
            mLoginStartTimestamp = System.currentTimeMillis()
            val userInfoDao = UserInfoDao(mActivity)
            val lastLoginUserinfo = userInfoDao.lastLoginUserInfo
            // Even with a token, a saved database row is required to show the username; without
            // one, the token is never tried.
            if (null != lastLoginUserinfo) {
                val tvUsername: TextView = findView<TextView>("mw_tv_username")
                tvUsername.text = lastLoginUserinfo.username
                val signData =
                    "appid=${SdkConstants.APP_ID}&uid=${authLoginUserId}&token=${authLoginToken}&machine_code=${DeviceConstant.mathine_code}" + SdkConstants.CLIENT_KEY
                val call =
                    RetrofitClient.api.authLogin(authLoginUserId,authLoginToken, MD5Util.md5(signData))
                val onError = { e: ApiException ->
                    processLoginError(e.msg)
                }
                // The token path passes an empty password, so the row saved after success holds no
                // password.
                request(call, onError, false) { userInfo: UserInfo ->
                    processLoginSuccess(userInfo, userInfo.username,"")
                }
                // The database is closed right after the request is enqueued; the success step
                // opens its own UserInfoDao.
                userInfoDao.closeDataBase()
                return
            } else {
                toLoginDialog()
                userInfoDao.closeDataBase()
                return
            }
        }

        //2.根据数据库判断
        val userInfoDao = UserInfoDao(mActivity)
        val lastLoginUserinfo = userInfoDao.lastLoginUserInfo
        LogUtils.i("lastLoginUserInfo:${lastLoginUserinfo?.username}")
        if (null == lastLoginUserinfo) {
            toLoginDialog()
        } else {
            mCountDownTimer.start()
            mLoginStartTimestamp = System.currentTimeMillis()
            val tvUsername: TextView = findView<TextView>("mw_tv_username")
            tvUsername.text = lastLoginUserinfo.username
            val channelId = SdkConstants.getChannelId()
            val signData =
                "username=${lastLoginUserinfo.username}&password=${lastLoginUserinfo.pwd}&appid=${SdkConstants.APP_ID}&channel=${channelId}&system=1&machine_code=${DeviceConstant.mathine_code}" + SdkConstants.CLIENT_KEY
            val sign = MD5Util.getMD5(signData)
            val call =
                RetrofitClient.api.login(lastLoginUserinfo.username, lastLoginUserinfo.pwd, sign)
            val onError = { e: ApiException ->
                processLoginError(e.msg)
            }
            request(call, onError, false) { userInfo: UserInfo ->
                processLoginSuccess(userInfo, lastLoginUserinfo.username, lastLoginUserinfo.pwd)
            }
        }
        userInfoDao.closeDataBase()
    }

    override fun initListener() {
        // Cancels any pending delayed success step before switching, so a late login cannot open
        // the success dialog on top of the login dialog.
        setClickListener("mw_tv_switch_account") {
            mHandler.removeCallbacksAndMessages(null)
            DialogUtils.showLoginDialog(mActivity)
            dismiss()
        }
    }

    private fun processLoginError(msg: String) {
        showToast(msg)
        toLoginDialog()
    }

    /**
     * Pads the login so the dialog stays up for at least 3000 ms from the start of the request: a
     * reply after 1200 ms posts the next step 1800 ms later, while a reply after 3500 ms runs it
     * at once.
     */
    fun processLoginSuccess(userInfo: UserInfo, dbUserName: String, pwd: String) {
        val currentTimestamp = System.currentTimeMillis()
        val loginDuring = currentTimestamp - mLoginStartTimestamp
        if (loginDuring < 3000) {
            mHandler.postDelayed({
                loginSuccessToNextDialog(userInfo, dbUserName, pwd)
            }, 3000 - loginDuring)
        } else {
            loginSuccessToNextDialog(userInfo, dbUserName, pwd)
        }
    }

    private fun loginSuccessToNextDialog(
        userInfo: UserInfo,
        dbUserName: String,
        pwd: String
    ) {
        UserHelper.loginSuccess(userInfo)
        val userInfoDao = UserInfoDao(mActivity)
        val entity = UserInfoDaoEntity(userInfo)
        // The credentials that were actually used overwrite those built from the response, so the
        // next database-based login reuses them.
        entity.username = dbUserName
        entity.pwd = pwd
        userInfoDao.insert(entity)
        userInfoDao.closeDataBase()
        dismissAllowingStateLoss()
        val tryPlayDuration = Config.initEntity?.try_play_duration ?: 1f
        // Logged in seconds: a try_play_duration of 1.5 logs 5400.0, and the default of 1 logs
        // 3600.0.
        LogUtils.i("tryPlayDuration:" + tryPlayDuration * 60 * 60)
        DialogUtils.showLoginSuccessDialog(mActivity)
        // Only the success path clears this flag; the error path leaves it unchanged.
        Constant.IS_AUTO_LOGIN = false
    }

    /**
     * 85% of the screen width, e.g. 1080 gives 918.
     */
    override fun getDialogWidth() = (SdkConstants.getScreenWith() * 0.85f).toInt()

    /**
     * Not cancelable, so the dialog closes only through switch-account or the outcome of the
     * login.
     */
    override fun getCancelAble() = false

    private fun toLoginDialog() {
        DialogUtils.showLoginDialog(mActivity)
        dismissAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        mCountDownTimer.cancel()
    }
}
