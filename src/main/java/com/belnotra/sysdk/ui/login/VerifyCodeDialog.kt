/*
 * Runs a dialog that confirms the user's current mobile number with an SMS code and then unbinds
 * it. Tapping the get-code button sends a signed SMS request. On success it disables the button
 * and starts a countdown. When PhoneCode reports a complete code, verifyCode calls unBindMobile.
 * On success it clears the cached number, and the local database copy if storage permission is
 * granted, then hands over to BindMobileDialog.
 */
package com.belnotra.sysdk.ui.login

import android.graphics.Color
import android.os.CountDownTimer
import android.widget.TextView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.ext.invisible
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.user.BindMobileDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.InputMethodUtils
import com.belnotra.sysdk.utils.LogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.PhoneCode

/**
 * 绑定手机号验证码弹出Dialog
 */
class VerifyCodeDialog : BaseDialog() {

    private val mTvCodeError: TextView by lazy { findView<TextView>("tv_code_error_tips") }
    private val mTvGetCode: TextView by lazy { findView<TextView>("mw_tv_get_code") }
    private val mPhoneCode: PhoneCode by lazy { findView<PhoneCode>("mw_phone_code") }

    /**
     * The extra 500 ms makes the first tick show 60s rather than 59s: 60500 / 1000 is 60 under
     * integer division, and later ticks count down from there.
     */
    private val mCountDownTimer = object : CountDownTimer(60500, 1000) {
        override fun onFinish() {
            // Restores the enabled look so the user can request a new code once the countdown
            // ends.
            mTvGetCode.text = "获取验证码"
            mTvGetCode.isEnabled = true
            mTvGetCode.setTextColor(Color.parseColor("#ffffff"))
            mTvGetCode.setBackgroundResource(
                ResourceUtils.getDrawableId(
                    mActivity,
                    "mw_shape_solid_blue_4"
                )
            )
        }

        override fun onTick(millisUntilFinished: Long) {
            mTvGetCode.text = "${millisUntilFinished / 1000}s后重新获取"
        }
    }

    override fun getLayoutName() = "mw_dialog_verify_code"

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_get_code") {
            getCode()
        }
    }

    override fun initView() {
        val tvMobile = findView<TextView>("mw_tv_mobile")
        val mobile = UserHelper.userInfo?.mobile ?: ""
        if (mobile.isNotEmpty()) {
            // Assumes the number has at least 7 characters, or substring throws. For example,
            // 13812345678 is shown as 138****5678.
            val start = mobile.substring(0, 3)
            val end = mobile.substring(7, mobile.length)
            tvMobile.text = "$start****${end}"
        }

        //验证码输入监听
        mPhoneCode.setOnInputListener(object : PhoneCode.OnInputListener {
            override fun onInput() {
                LogUtils.i("PhoneCode onInput")
                // Hides any earlier error tip as soon as the user edits the code.
                mTvCodeError.invisible()
            }

            override fun onSuccess(code: String) {
                verifyCode(code)
            }
        })
    }

    /**
     * 获取验证码
     */
    private fun getCode() {
        // The signature is the MD5 of these parameters with the client key appended directly, with
        // no separator.
        val sign = "appid=${SdkConstants.APP_ID}&mobile=${UserHelper.userInfo?.mobile}&type=3${SdkConstants.CLIENT_KEY}"
        val call = RetrofitClient.api.sendSms(UserHelper.userInfo?.mobile ?: "", Constant.SMS_TYPE_UNBIND, MD5Util.md5(sign))
        request(call) {
            ToastUtils.showToast(mActivity, "短信验证码已发送到您的手机，请注意查收")
            mPhoneCode.showSoftInput()
            InputMethodUtils.showInputMethod(mActivity, mPhoneCode.et_code)
            //设置按钮不可用状态
            mTvGetCode.isEnabled = false
            mTvGetCode.setTextColor(Color.parseColor("#AAAAAA"))
            mTvGetCode.setBackgroundResource(
                ResourceUtils.getDrawableId(
                    mActivity,
                    "mw_shape_task_no_complete"
                )
            )
            // The button is only disabled and the countdown only starts after a successful
            // request, so a failed send leaves the button usable.
            mCountDownTimer.start()
        }
    }

    /**
     * 验证获取短信验证码
     */
    private fun verifyCode(code: String) {
        val mobile = UserHelper.userInfo?.mobile ?: ""
        // The uid, mobile, appid and code are signed in this exact order with the client key
        // appended. The string must match what unBindMobile expects.
        val sign =
            "uid=${UserHelper.userInfo?.uid}&mobile=$mobile&appid=${SdkConstants.APP_ID}&code=$code${SdkConstants.CLIENT_KEY}"
        val call = RetrofitClient.api.unBindMobile(mobile = mobile, code = code, sign = MD5Util.md5(sign))
        // Runs only after the server accepts the code. It clears the mobile both in memory and,
        // with permission, in the database, so both copies stay consistent.
        fun callback() {
            //设置绑定手机号
            UserHelper.userInfo?.apply {
                //将手机号保存到缓存
                this.mobile = ""
                //有读取存储权限时，更新本地手机号
                if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                    val dao = UserInfoDao(mActivity)
                    dao.updateMobile(this.uid, "")
                    //关闭数据库
                    dao.closeDataBase()
                }
                //用户信息保存到缓存中
                UserHelper.userInfo = this
            }
            // Opens the bind dialog before dismissing this one, so the user moves straight on to
            // binding a new number.
            DialogUtils.showBindMobileDialog(mActivity, BindMobileDialog.FROM_CHANGE_BIND_MOBILE)
            dismissAllowingStateLoss()
        }
        // This block clears the entered digits and shows the error tip so the user can type the
        // code again.
        request(call, {
            mPhoneCode.clearCode()
            mTvCodeError.visible()
        }, codeSuccessBlock = {
            callback()
        })

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Going back returns the user to the account dialog rather than just closing.
        DialogUtils.showAccountDialog(mActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown so onTick and onFinish don't update views after the dialog is
        // destroyed.
        mCountDownTimer.cancel()
    }

    override fun initData() {
    }
}
