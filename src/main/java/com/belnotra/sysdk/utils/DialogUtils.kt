/*
 * Opens each SDK dialog from one place. Every method builds a fresh dialog, either with its
 * no-argument constructor or with its newInstance factory fed the caller's arguments, and calls
 * show(activity) on it straight away. The object keeps no state of its own, so calling a method
 * twice creates two separate dialog instances rather than reusing one. Methods for the generic
 * prompt dialogs register Kotlin lambda listeners on the new instance inside apply before showing
 * it. Only methods marked @JvmStatic are callable from Java as DialogUtils.method(...); the others
 * need DialogUtils.INSTANCE, and because none use @JvmOverloads, Java callers must pass every
 * parameter, defaults included.
 */
package com.belnotra.sysdk.utils

import android.app.Activity
import android.widget.TextView

import com.belnotra.sysdk.entity.ActivityEntity
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.entity.SetPwdEntity
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.ui.login.AutoLoginDialog
import com.belnotra.sysdk.ui.login.CustomNoticeDialog
import com.belnotra.sysdk.ui.login.ExitGameDialog
import com.belnotra.sysdk.ui.login.ForgetPwdDialog
import com.belnotra.sysdk.ui.login.KfDialog
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.login.LoginSuccessDialog
import com.belnotra.sysdk.ui.login.MobileRegisterDialog
import com.belnotra.sysdk.ui.login.OneKeyRegisterDialog
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.ui.login.SetPwdDialog
import com.belnotra.sysdk.ui.login.SmallUsernameDialog
import com.belnotra.sysdk.ui.login.UserAgreementDialog
import com.belnotra.sysdk.ui.login.UsernameRegisterDialog
import com.belnotra.sysdk.ui.login.VerifyCodeDialog
import com.belnotra.sysdk.ui.pay.PayDialog
import com.belnotra.sysdk.ui.real_name.AntiAddictionNoticeDialog
import com.belnotra.sysdk.ui.real_name.CommonAntiAddictionDialog
import com.belnotra.sysdk.ui.user.AccountDialog
import com.belnotra.sysdk.ui.user.ActivityDetailDialog
import com.belnotra.sysdk.ui.user.ActivityDialog
import com.belnotra.sysdk.ui.user.BindMobileDialog
import com.belnotra.sysdk.ui.user.CancelAccountDialog
import com.belnotra.sysdk.ui.user.FanLiDialog
import com.belnotra.sysdk.ui.user.FloatHomeDialog
import com.belnotra.sysdk.ui.user.FloatVoucherDialog
import com.belnotra.sysdk.ui.user.GiftDetailDialog
import com.belnotra.sysdk.ui.user.GiftListDialog
import com.belnotra.sysdk.ui.user.KaiFuDialog
import com.belnotra.sysdk.ui.user.ModifyPwdByMobileDialog
import com.belnotra.sysdk.ui.user.ModifyPwdDialog
import com.belnotra.sysdk.ui.user.NoticeDialog
import com.belnotra.sysdk.ui.user.PayListDialog
import com.belnotra.sysdk.ui.user.PlatCoinRechargeDialog
import com.belnotra.sysdk.ui.user.QuestionDialog
import com.belnotra.sysdk.ui.user.TaskListDialog
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.CommonDialog2

/**
 * Dialog 工具类
 */
object DialogUtils {
    // 自动登录弹窗
    @JvmStatic
    fun showAutoLoginDialog(activity: Activity) {
        AutoLoginDialog().show(activity)
    }

    // 登录弹窗
    @JvmStatic
    fun showLoginDialog(activity: Activity) {
        LoginDialog().show(activity)
    }

    // 忘记密码弹窗
    fun showForgetPwdDialog(activity: Activity) {
        ForgetPwdDialog().show(activity)
    }

    // 手机号注册弹窗
    fun showMobileRegDialog(activity: Activity) {
        MobileRegisterDialog().show(activity)
    }

    // 验证码弹窗
    fun showVerifyCodeDialog(activity: Activity) {
        VerifyCodeDialog().show(activity)
    }

    // 一键注册弹窗
    fun showOneKeyRegDialog(activity: Activity, pwd: String, userInfo: UserInfo) {
        // The password and UserInfo go to the factory, so the dialog gets them when it is created
        // rather than through a setter after it is shown.
        OneKeyRegisterDialog.newInstance(pwd, userInfo).show(activity)
    }

    // 用户名注册弹窗
    fun showUsernameRegDialog(activity: Activity) {
        UsernameRegisterDialog().show(activity)
    }

    // 设置密码弹窗
    fun showSetPwdDialog(activity: Activity, setPwdEntity: SetPwdEntity) {
        SetPwdDialog.newInstance(setPwdEntity).show(activity)
    }

    // 修改密码弹窗
    fun showModifyPwdDialog(activity: Activity) {
        ModifyPwdDialog().show(activity)
    }

    // 修改密码 验证码 弹窗
    fun showModifyPwdByMobileDialog(activity: Activity) {
        ModifyPwdByMobileDialog().show(activity)
    }

    // 登录成功 欢迎页面
    fun showLoginSuccessDialog(activity: Activity) {
        LoginSuccessDialog().show(activity)
    }

    // 分身弹窗
    fun showSmallUsernameDialog(activity: Activity) {
        SmallUsernameDialog.newInstance().show(activity)
    }

    // ********************** 个人中心 **********************/
    // 个人中心页面-账号
    fun showAccountDialog(activity: Activity) {
        AccountDialog().show(activity)
    }

    // 个人中心页面-活动中心
    fun showActivityDialog(activity: Activity) {
        ActivityDialog().show(activity)
    }

    // 个人中心页面-充值列表
    fun showPayListDialog(activity: Activity) {
        PayListDialog().show(activity)
    }

    // 个人中心页面-礼包码列表
    fun showGiftListDialog(activity: Activity) {
        GiftListDialog().show(activity)
    }

    // 个人中心页面-开服表
    fun showKaiFuDialog(activity: Activity) {
        KaiFuDialog().show(activity)
    }

    // 个人中心页面-反馈问题
    fun showFeedbackDialog(activity: Activity) {
        QuestionDialog().show(activity)
    }

    // 个人中心页面-公告列表
    fun showNoticeDialog(activity: Activity) {
        NoticeDialog.newInstance().show(activity)
    }

    // 个人中心页面-返利
    fun showFanLiDialog(activity: Activity) {
        FanLiDialog().show(activity)
    }

    // 个人中心页面-积分任务中心
    fun showIntegralDialog(activity: Activity) {
        TaskListDialog().show(activity)
    }

    // 个人中心页面-客服中心
    fun showKfDialog(activity: Activity,showRoleInfo:Boolean=false) {
        // showRoleInfo defaults to false, so Kotlin callers that omit it get the factory called
        // with false; Java callers must always supply it, since there is no @JvmOverloads.
        KfDialog.newInstance(showRoleInfo).show(activity)
    }

    // 悬浮球
    @JvmStatic
    fun showFloatHomeDialog(activity: Activity) {
        FloatHomeDialog().show(activity)
    }

    // 悬浮球-代金券
    fun showVoucherDialog(activity: Activity) {
        FloatVoucherDialog().show(activity)
    }

    // *******************Real Name *****************************/
    // 实名认证弹窗
    @JvmStatic
    fun showRealNameDialog(
        activity: Activity,
        smallUsername: SmallUsername? = null,
        from: Int = 0,
        showLater: Boolean = true // 稍后设置
    ) {
        // If only the activity is given, the factory receives null, 0 and true for smallUsername,
        // from and showLater, forwarded in that order.
        RealNameDialog.newInstance(smallUsername, from, showLater).show(activity)
    }

    // 公告页
    @JvmStatic
    fun showAntiAddictionNoticeDialog(activity: Activity) {
        AntiAddictionNoticeDialog.newInstance().show(activity)
    }

    /**
     * 展示退出游戏弹窗
     */
    @JvmStatic
    fun showExitGameDialog(
        activity: Activity
    ) {
        ExitGameDialog().show(activity)
    }

    @JvmStatic
    fun showCustomNoticeDialog(activity: Activity, content: String) {
        CustomNoticeDialog.newInstance(content).show(activity)
    }

    // 防沉迷弹窗
    @JvmStatic
    fun showAntiAddictionDialog(
        activity: Activity,
        title: String,
        msg: String,
        showSwitch: Boolean = true,
        confirmListener: (TextView, CommonAntiAddictionDialog) -> Unit = { _, d ->
            d.dismissAllowingStateLoss()
        }
    ) {
        // The confirm listener is set on the instance inside apply, before show, so it is in place
        // when the dialog appears; if the caller passes none, the default lambda ignores the
        // TextView and only calls dismissAllowingStateLoss on the dialog.
        CommonAntiAddictionDialog.newInstance(title, msg, showSwitch).apply {
            setConfirmListener(confirmListener)
        }.show(activity)
    }

    /**
     * 展示 用户协议 或 隐私政策 弹窗
     */
    fun showUserAgreementDialog(activity: Activity, type: Int = 1) {
        // type defaults to 1 and is passed through unchanged; this method picks no dialog variant
        // itself and leaves that choice to the factory.
        UserAgreementDialog.newInstance(type)
            .show(activity)
    }

    @JvmStatic
    fun showPayDialog(activity: Activity, payParams: PayParams) {
        PayDialog.newInstance(payParams)
            .show(activity)
    }

    fun showGiftDetailDialog(activity: Activity, id: String) {
        // The id string is forwarded as is, and no check for an empty value is made here.
        GiftDetailDialog.newInstance(id)
            .show(activity)
    }

    fun showActivityDetailDialog(activity: Activity, activityEntity: ActivityEntity) {
        ActivityDetailDialog.newInstance(activityEntity)
            .show(activity)
    }

    fun showBindMobileDialog(activity: Activity, fromType: Int, pid: String? = null) {
        // pid is nullable and defaults to null, so callers without a pid can pass only fromType.
        BindMobileDialog.newInstance(fromType, pid).show(activity)
    }

    @JvmStatic
    fun showCommonDialog2(
        activity: Activity,
        title: String,
        msg: String,
        cancelText: String = "退出游戏",
        confirmText: String = "知道了",
        cancelListener: (TextView, CommonDialog2) -> Unit = { _, dialog ->
            dialog.dismissAllowingStateLoss()
        },
        confirmListener: (TextView, CommonDialog2) -> Unit = { _, dialog ->
            dialog.dismissAllowingStateLoss()
        }
    ) {
        // Both listeners are registered on the same instance before show; each default just
        // dismisses the dialog, so with defaults either button closes it. The cancelText and
        // confirmText defaults are fixed Chinese labels, used when the caller supplies none.
        CommonDialog2.newInstance(title, msg, cancelText, confirmText).apply {
            setConfirmListener(confirmListener)
            setCancelListener(cancelListener)
        }.show(activity)
    }

    @JvmStatic
    fun showCommonDialog(
        activity: Activity,
        title: String,
        msg: String,
        showClose: Boolean = true,
        confirmText: String = "确定",
        confirmListener: (TextView, CommonDialog) -> Unit = { _, dialog ->
            dialog.dismissAllowingStateLoss()
        }
    ) {
        // Here confirmText is passed by name while title, msg and showClose go by position; the
        // listener is attached in apply before show, as in the other generic dialogs.
        CommonDialog.newInstance(title, msg, showClose, confirmText = confirmText).apply {
            setConfirmListener(confirmListener)
        }.show(activity)
    }

    // 取消注销弹窗
    @JvmStatic
    fun showCancelAccountDialog(activity: Activity) {
        CancelAccountDialog().show(activity)
    }

    // 平台币充值
    fun showPlatCoinRechargeDialog(
        activity: Activity,
        curCoinAmount: Float = 0f,
        toSmcPage: Boolean = false,
        goodsPrice: Float = 0f,
        initData: PayInitEntity? = null,
        onDismiss: () -> Unit
    ) {
        // setDismissListener is chained between newInstance and show, so the listener is attached
        // before the dialog appears, and it must return an object that still has show. onDismiss
        // has no default and is the last parameter, so Kotlin callers can pass it as a trailing
        // lambda, e.g. showPlatCoinRechargeDialog(activity) { ... }, which sends 0f, false, 0f and
        // null to the factory.
        PlatCoinRechargeDialog.newInstance(curCoinAmount, toSmcPage, goodsPrice, initData)
            .setDismissListener(onDismiss)
            .show(activity)
    }
}
