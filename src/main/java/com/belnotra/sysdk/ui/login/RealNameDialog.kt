/*
 * Collects a name and ID card number for real-name verification, then picks the next screen from
 * the "from" code that newInstance stored in the arguments. The lazy properties read those
 * arguments back the first time initView or a click handler needs them. initView chooses which
 * exit buttons show for each origin, and initListener wires the confirm, later and back buttons.
 * Confirm goes through realName; after a successful check it either ends the flow, fires the CP
 * callback, opens another dialog or falls through to smallUsernameLogin, which signs a login for
 * the chosen small account.
 */
package com.belnotra.sysdk.ui.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.LogUtils
import com.belnotra.sysdk.utils.MD5Util

class RealNameDialog : BaseDialog() {
    companion object {
        /**
         * 浮标账户中心认证实名
         */
        const val FROM_FLOAT_ACCOUNT = 1

        /**
         * 免费试玩结束提示实名认证
         */
        const val FROM_TRY_PLAY_END = 2

        /**
         * 游客模式游戏内支付认证实名
         */
        const val FROM_VISITOR_PAY = 3

        /**
         * 游客模式点击免费试玩认证实名
         */
        const val FROM_TRY_PLAY = 4

        /**
         * 登录直接点免费试玩结束，通知用户实名认证
         */
        const val FROM_LOGIN_TRY_PLAY_END = 5

        /**
         * cp回调
         */
        const val FROM_CP = 6

        /**
         * 强制实名认证
         */
        const val FROM_LOGIN_FORCE_LOGIN = 7


        /**
         * smallUsername may be null, and then both requests send an empty app_uid; showLater only
         * affects whether the later button can appear.
         */
        fun newInstance(smallUsername: SmallUsername? = null, from: Int, showLater: Boolean = true): RealNameDialog {
            return RealNameDialog().apply {
                val bundle = Bundle()
                bundle.putInt("from", from)
                bundle.putBoolean("show_later", showLater)
                bundle.putSerializable("small_username", smallUsername)
                arguments = bundle
            }
        }
    }

    @JvmField
    var cancelAble: Boolean = false

    private val mEtName: EditText by lazy { findView<EditText>("mw_et_name") }

    private val mEtCardId: EditText by lazy { findView<EditText>("mw_et_card_id") }

    /**
     * Falls back to true both when the key is missing and when there are no arguments at all.
     */
    private val mShowLater: Boolean by lazy { arguments?.getBoolean("show_later", true) ?: true }

    internal val mSmallUsername: SmallUsername? by lazy {
        arguments?.getSerializable("small_username") as? SmallUsername
    }

    /**
     * Null only when arguments are absent; null or 0 match no FROM constant, so the later button
     * and a successful confirm both end in smallUsernameLogin.
     */
    internal val mFrom: Int? by lazy {
        arguments?.getInt("from", 0)
    }

    override fun getLayoutName(): String {
        return "mw_real_name"
    }

    override fun getCancelAble(): Boolean = cancelAble

    override fun initData() {

    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") {
            realName()
        }

        setClickListener("mw_tv_later") {
            // FROM_TRY_PLAY logs straight in, FROM_CP reports failure to the game, and forced
            // login signs out and returns to the login dialog.
            if (mFrom == FROM_TRY_PLAY) {
                smallUsernameLogin()
            } else if (mFrom == FROM_CP) {
                dismissAllowingStateLoss()
                CallbackManager.instance.verifyNameCallback?.onFailed()
            } else if (mFrom == FROM_LOGIN_FORCE_LOGIN) {
                UserHelper.logout()
                DialogUtils.showLoginDialog(mActivity)
                dismissAllowingStateLoss()
            } else {
                // In visitor mode an unverified user first sees the trial-limit explanation; other
                // users log in at once.
                if (Config.VISITOR_MODEL) {
                    val userInfo = UserHelper.userInfo
                    if (userInfo != null && userInfo.isNotRealName()) {
                        dismissAllowingStateLoss()

                        // "去认证" reopens a fresh dialog with FROM_TRY_PLAY, whose later button then
                        // logs in directly; "知道了" logs in and passes the explanation dialog so it
                        // is closed once login succeeds.
                        DialogUtils.showCommonDialog2(mActivity, "试玩模式说明", "根据国家规定，未实名用户只能试玩" + Config.initEntity?.try_play_duration + "小时，期间将限制游戏内消费。",
                            "去认证", "知道了", { _, dialog ->
                                dialog.dismissAllowingStateLoss()
                                DialogUtils.showRealNameDialog(mActivity, mSmallUsername, FROM_TRY_PLAY, true)
                            }, { _, dialog ->
                                smallUsernameLogin(dialog)
                            })
                    } else {
                        smallUsernameLogin()
                    }
                } else {
                    smallUsernameLogin()
                }
            }

        }
        // Failure is reported to verifyNameCallback for every origin, but only the float-account
        // origin reopens the account dialog.
        setClickListener("mw_iv_back") {
            dismissAllowingStateLoss()
            CallbackManager.instance.verifyNameCallback?.onFailed()
            if (mFrom == FROM_FLOAT_ACCOUNT) {
                DialogUtils.showAccountDialog(mActivity)
            }
        }

    }

    override fun initView() {
        LogUtils.i("mFrom:$mFrom")
        val tvLater = findView<TextView>("mw_tv_later")
        // INVISIBLE keeps the button's space in the layout. For example, FROM_TRY_PLAY with
        // showLater true and FORCE_REAL_NAME false shows it, while FROM_FLOAT_ACCOUNT never does.
        val visibility = if (Config.FORCE_REAL_NAME) {
            View.INVISIBLE
        } else if (mFrom == RealNameDialog.FROM_VISITOR_PAY) {
            View.INVISIBLE
        } else {
            if (mFrom != RealNameDialog.FROM_FLOAT_ACCOUNT && mShowLater) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }

        tvLater.visibility = visibility

        val ivCancel = findView<ImageView>("mw_iv_back")
        // Only the float-account, visitor-pay and CP origins get a back button; elsewhere GONE
        // removes it from the layout.
        ivCancel.visibility = if (mFrom == RealNameDialog.FROM_FLOAT_ACCOUNT || mFrom == RealNameDialog.FROM_VISITOR_PAY || mFrom == RealNameDialog.FROM_CP) View.VISIBLE else View.GONE

        // Runs last, so it shows the button even when FORCE_REAL_NAME hid it, relabelled to match
        // the logout branch of its click handler.
        if (mFrom == RealNameDialog.FROM_LOGIN_FORCE_LOGIN) {
            tvLater.visible()
            tvLater.text = "返回登录"
        }
    }


    /**
     * 实名认证
     */
    private fun realName() {
        val name = mEtName.text.toString().trim()
        val card = mEtCardId.text.toString().trim()
        // Empty fields are checked in order: both empty, then name, then card, so only one toast
        // is shown.
        if (name.isEmpty() && card.isEmpty()) {
            showToast("游戏需实名认证才能进入，请先实名认证")
            return
        } else if (name.isEmpty()) {
            showToast("请输入姓名")
            return
        } else if (card.isEmpty()) {
            showToast("请输入身份证号码")
            return
        }

        // The key/value pairs are joined with & in a fixed order, CLIENT_KEY is appended directly
        // after the appid value, and the whole string is MD5-hashed below.
        val sign = "uid=${UserHelper.userInfo?.uid}&real_name=${name}&id_card=${card}&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"

        // On success the verification result is applied to the cached user, which is written back
        // through UserHelper.userInfo before the branch on origin.
        request(RetrofitClient.api.realName(name, card, MD5Util.md5(sign), app_uid = mSmallUsername?.app_uid ?: ""), success = {

            val userInfo = UserHelper.userInfo
            userInfo?.setRealName(it)
            UserHelper.userInfo = userInfo
            //验证通过后回调给游戏实名
            if (mFrom == RealNameDialog.FROM_CP) {
                dismissAllowingStateLoss()
                CallbackManager.instance.verifyNameCallback?.onSuccess(name, card)
            } else if (mFrom == RealNameDialog.FROM_FLOAT_ACCOUNT) {
                dismissAllowingStateLoss()
                DialogUtils.showAccountDialog(mActivity)
            } else if (mFrom == RealNameDialog.FROM_VISITOR_PAY || mFrom == RealNameDialog.FROM_TRY_PLAY_END) {
                dismissAllowingStateLoss()
            } else if (mFrom == RealNameDialog.FROM_LOGIN_TRY_PLAY_END) {
                dismissAllowingStateLoss()
                DialogUtils.showLoginSuccessDialog(mActivity)
            } else {
                // FROM_TRY_PLAY, FROM_LOGIN_FORCE_LOGIN and any unmatched origin go on to log in
                // with the small account.
                smallUsernameLogin()
            }

        }, errorBlock = {
            showToast(it.msg)
        })
    }

    internal fun smallUsernameLogin(dialog: BaseDialog? = null) {
        // Same signing scheme as realName, this time with system=1 and the device machine code,
        // with CLIENT_KEY appended after the last value.
        val sign = MD5Util.md5("uid=${UserHelper.userInfo?.uid}&app_uid=${mSmallUsername?.app_uid}&token=${UserHelper.userInfo?.token}&appid=${SdkConstants.APP_ID}&system=1&machine_code=${DeviceConstant.mathine_code}${SdkConstants.CLIENT_KEY}")

        request(RetrofitClient.api.smallUsernameLogin(app_uid = mSmallUsername?.app_uid
                ?: "", type = "0", sign = sign), errorBlock = {
            if (it.isTokenOutDate()) {
                dismissAllowingStateLoss()
                UserHelper.logout()
                DialogUtils.showLoginDialog(mActivity)
            } else if (it.isNotYetOpenService()) {
                dismissAllowingStateLoss()
                DialogUtils.showCustomNoticeDialog(mActivity, it.msg)
            } else {
                showToast(it.msg)
            }
        }, success = {
            dialog?.dismissAllowingStateLoss()
            UserHelper.smallUsernameLoginSuccess(it)
            dismissAllowingStateLoss()
            if (it.isShowNoticeDialog()) {
                DialogUtils.showNoticeDialog(mActivity)
            }
        })
    }
}
