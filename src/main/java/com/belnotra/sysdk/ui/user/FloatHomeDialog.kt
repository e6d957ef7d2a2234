/*
 * Shows the floating ball's personal-centre home as a dialog, with a landscape or portrait layout
 * chosen by SdkConstants.SCREEN_TYPE. initView shows the speed-up row and the gift, voucher and
 * activity badges from shared state. initListener wires each entry, and initData loads the
 * platform-coin balance. Most entries go through openEntry, which opens the target and then closes
 * this home, while recharge, customer service and switch account leave it open.
 */
package com.belnotra.sysdk.ui.user

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util

/**
 * 悬浮球 个人中心首页
 */
class FloatHomeDialog : BaseDialog() {

    private val mSeekBar by lazy { findView<SeekBar>("mw_seerBar") }

    /**
     * SCREEN_TYPE 1 selects the landscape layout, and any other value selects the portrait one.
     */
    override fun getLayoutName(): String {
        return if (SdkConstants.SCREEN_TYPE == 1) "mw_float_home_landscape" else "mw_float_home"
    }

    override fun initView() {
        // 加速功能（未开启时隐藏）
        findView<View>("mw_ll_speed_up").setVisibleOrGone(Config.initEntity?.isSupportAccelerate() == true)
        // 红点
        val redPointEntity = FloatViewManager.getInstance().floatView?.redPointEntity
        // When the float view or its redPointEntity is null, the == true checks hide all three
        // badges.
        findView<View>("mw_tv_new_gift").setVisibleOrGone(redPointEntity?.hasNewGift() == true)
        findView<View>("mw_tv_new_voucher").setVisibleOrGone(redPointEntity?.hasNewVoucher() == true)
        findView<View>("mw_tv_new_activity").setVisibleOrGone(redPointEntity?.hasNewActivity() == true)
    }

    override fun initListener() {
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
        // 账号
        openEntry("mw_tv_to_account") { DialogUtils.showAccountDialog(mActivity) }
        // 账号安全
        openEntry("mw_ll_cancel_account") { FloatAccountSafeDialog().show(mActivity) }
        // 礼包
        openEntry("mw_tv_gift") { DialogUtils.showGiftListDialog(mActivity) }
        // 活动
        openEntry("mw_tv_activity") { DialogUtils.showActivityDialog(mActivity) }
        // 公告
        openEntry("mw_tv_notice") { DialogUtils.showNoticeDialog(mActivity) }
        // 开服
        openEntry("mw_tv_kaifu") { DialogUtils.showKaiFuDialog(mActivity) }
        // 返利
        openEntry("mw_tv_to_fanli") { DialogUtils.showFanLiDialog(mActivity) }
        // 赚平台币（积分任务）
        openEntry("mw_tv_earn_plat_coin") { DialogUtils.showIntegralDialog(mActivity) }
        // 代金券
        openEntry("mw_tv_coupon") { DialogUtils.showVoucherDialog(mActivity) }
        // 充值记录
        openEntry("mw_ll_pay_list") { DialogUtils.showPayListDialog(mActivity) }
        // 充值平台币
        setClickListener("mw_tv_to_recharge_coin", OpenPlatCoinRechargeAction(this))
        // 客服
        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity, true)
        }
        // 常见问题
        openEntry("mw_tv_feedback") { DialogUtils.showFeedbackDialog(mActivity) }
        // 切换账号
        setClickListener("mw_tv_switch_account") {
            // Switching happens only after the confirm button is pressed, which hands this dialog
            // to SwitchAccountConfirmAction.
            DialogUtils.showCommonDialog(mActivity, "切换账号", "确定切换账号？",
                confirmListener = SwitchAccountConfirmAction(this))
        }
        // 隐藏悬浮球
        openEntry("mw_tv_hide_float") { FloatViewManager.getInstance().hideFloatView() }
        // 加速 减/加
        findView<View>("mw_iv_jiansu").setOnClickListener(SeekBarStepDownListener(mSeekBar))
        // Both buttons act on the same lazily found seek bar.
        findView<View>("mw_iv_jiasu").setOnClickListener(SeekBarStepUpListener(mSeekBar))
    }

    /**
     * 入口：打开对应页面并关闭首页
     */
    private fun openEntry(viewIdName: String, open: () -> Unit) {
        // The target opens before this dialog is dismissed, and dismissAllowingStateLoss lets the
        // close go ahead even after state has been saved.
        setClickListener(viewIdName) {
            open()
            dismissAllowingStateLoss()
        }
    }

    override fun initData() {
        // The balance is fetched as soon as the dialog sets up its data.
        refreshPlatCoinNum()
    }

    /**
     * 刷新平台币余额
     */
    fun refreshPlatCoinNum() {
        // The sign source is appid, channel and uid joined by &, with CLIENT_KEY appended
        // directly. For appid=A, channel=C, uid=7 and key K it reads appid=A&channel=C&uid=7K.
        val sign = MD5Util.getMD5("appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}")
        // Runs with no loading dialog and no error toast, so a failure leaves the shown balance as
        // it was. On success the returned integer is written out as text.
        request(RetrofitClient.api.refreshPlatCoin(sign = sign), isShowDialog = false, isShowErrorToast = false) {
            findView<TextView>("mw_tv_platform_money").text = it.toString()
        }
    }

    /**
     * 上报下线
     */
    fun reportOffline() {
        // The sign source lists uid, app_uid, token, appid, system=1 and machine_code, then
        // CLIENT_KEY with no separator.
        val sign = MD5Util.getMD5(
            "uid=${UserHelper.userInfo?.uid}&app_uid=${UserHelper.smallUserInfo?.app_uid}&token=${UserHelper.userInfo?.token}" +
                    "&appid=${SdkConstants.APP_ID}&system=1&machine_code=${DeviceConstant.mathine_code}" +
                    SdkConstants.CLIENT_KEY
        )
        Network.request(ReportOfflineRequest(sign))
    }
}
