/*
 * Builds the account center dialog from UserHelper.userInfo, Constant.HAS_SET_PWD and
 * SdkRepositoryInterface. It shows password, bound-mobile and real-name status, and routes each
 * row to another dialog through DialogUtils. initView only renders the status, and initListener
 * wires the rows. Most row handlers open the next dialog and then dismiss this one. Back returns
 * to the float home dialog.
 */
package com.belnotra.sysdk.ui.user

import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ResourceUtils

class AccountDialog : BaseDialog() {
    override fun getLayoutName() = "mw_float_account"

    override fun initView() {
        if (!Constant.HAS_SET_PWD)
            findView<TextView>("mw_tv_modify_pwd_tips").setText("去设置")
        val tvBindMobileTips = findView<TextView>("mw_tv_bind_mobile_tips")
        // A missing user or number becomes an empty string, which selects the unbound branch.
        val mobile = UserHelper.userInfo?.mobile ?: ""
        // A bound number keeps its first three characters and everything from index 7 on, so
        // "13812345678" shows as "138****5678".
        tvBindMobileTips.setText(
            if (mobile.isNotEmpty())
                (mobile.substring(0, 3)
                        + "****" + mobile.substring(7, mobile.length))
            else
                "去绑定"
        )
        // Grey marks a bound number and orange invites binding.
        tvBindMobileTips.setTextColor(ContextCompat.getColor(
            mActivity,
            ResourceUtils.getColorId(
                mActivity,
                if (mobile.isNotEmpty()) "mw_BDBDBD" else "mw_orange"
            )
        ))

        val tvRealNameTips = findView<TextView>("mw_tv_real_name_tips")
        // Status 0 shows the verified text and 1 shows the in-progress text. Any other value,
        // including a null user, shows the prompt to verify.
        tvRealNameTips.setText(when (UserHelper.userInfo?.real_name_status) {
            0 -> "已认证"
            1 -> "认证中"
            else -> "去认证"
        })
        // Colour and arrow use isRealName/isRealNaming rather than the raw status code, so both
        // are grey and hidden once the user is verified or under review.
        tvRealNameTips.setTextColor(ContextCompat.getColor(
            mActivity,
            ResourceUtils.getColorId(
                mActivity,
                if (UserHelper.userInfo?.isRealName() == true || UserHelper.userInfo?.isRealNaming() == true) "mw_BDBDBD" else "mw_orange"
            )
        ))
        // Only the end drawable is set. Passing null removes a previously shown arrow.
        tvRealNameTips.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            if (UserHelper.userInfo?.isRealName() == true || UserHelper.userInfo?.isRealNaming() == true)
                null
            else
                ContextCompat.getDrawable(
                    mActivity,
                    ResourceUtils.getDrawableId(mActivity, "mw_ic_arrow_right")
                ),
            null
        )
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
        setClickListener("mw_ll_app") { launchApp() }
        // The next dialog is shown before this one is dismissed.
        setClickListener("mw_ll_pay_list") {
            DialogUtils.showPayListDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_ll_cancel_account") {
            FloatAccountSafeDialog().show(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener(
            "mw_ll_bind_mobile"
        ) {
            // Without a mobile the user is sent to binding. With one, a verification code is
            // requested first.
            val mobile = UserHelper.userInfo?.mobile
            if (mobile.isNullOrEmpty())
                DialogUtils.showBindMobileDialog(mActivity, BindMobileDialog.FROM_ACCOUNT)
            else DialogUtils.showVerifyCodeDialog(mActivity)
            dismissAllowingStateLoss()
        }
        // Only users who are not yet verified can open the real-name dialog
        if (UserHelper.userInfo?.isRealName() != true) {
            // No listener is registered for verified users, so tapping this row does nothing for
            // them.
            setClickListener("mw_ll_real_name") {
                // While a review is pending, a toast is shown and the dialog stays open.
                if (UserHelper.userInfo?.isRealNaming() == true) {
                    showToast("实名认证中，请耐心等待结果")
                    return@setClickListener
                }
                dismissAllowingStateLoss()
                DialogUtils.showRealNameDialog(
                    mActivity,
                    SmallUsername(UserHelper.smallUserInfo?.app_uid ?: "",
                        UserHelper.smallUserInfo?.username ?: ""
                    ),
                    RealNameDialog.FROM_FLOAT_ACCOUNT
                )
            }
        }
        setClickListener("ll_tv_modify_pwd") {
            // Without an existing password, the mobile-based flow is used to set one.
            if (!Constant.HAS_SET_PWD) {
                DialogUtils.showModifyPwdByMobileDialog(mActivity)
            } else {
                DialogUtils.showModifyPwdDialog(mActivity)
            }
            dismissAllowingStateLoss()
        }

    }

    private fun launchApp() {
        // The package to look for depends on Config.IS_TO_MWSY.
        val packageName = if (Config.IS_TO_MWSY)
            "com.shanling.mwgame"
        else "com.shanling.mwzs"
        // If the package is not installed, box_url is opened in a browser instead.
        if (AppUtils.checkAppInstalled(mActivity, packageName)) {
            AppUtils.launchApp(mActivity, packageName)
        } else {
            AppUtils.toWeb(
                mActivity,
                SdkRepositoryInterface.getInstance().box_url
            )
        }
    }

    override fun initData() {
    }

    override fun onBackPressed() {
        // The float home dialog is opened before the default back handling closes this one, so
        // back returns to the home screen.
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }
}
