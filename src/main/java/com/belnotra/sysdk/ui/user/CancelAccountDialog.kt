/*
 * Shows the account-cancellation screen, where the user can apply to cancel the account or
 * withdraw a pending application. initData calls getStatus, and a successful response goes to
 * handleStatus, which stores the entity and renders one of three states: normal, applied with a
 * withdrawal countdown, or under review. cancelAccount and cancelApply send status 1 or 0, update
 * the stored entity locally, and render again through handleStatus. The action button's listener
 * reads mCancelAccountEntity, so it depends on a status load having succeeded first.
 */
package com.belnotra.sysdk.ui.user

import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.CancelAccountEntity
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.invisible
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.ext.setVisibleOrInvisible
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.SpannableStringUtils

class CancelAccountDialog: BaseDialog() {

    override fun getLayoutName(): String = "mw_cancel_account"

    override fun initData() {
        getStatus()
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }

        mTvCancelAccount.setOnClickListener {
            // cancelApply is tested before cancelChecking, so the withdraw action wins if both
            // flags are set.
            if (mCancelAccountEntity.cancelApply) {
                cancelApply()
            } else if (mCancelAccountEntity.cancelChecking) {
                showToast("注销审核中，如有问题请联系客服")
            } else {
                showCancelAccountConfirmDialog()
            }
        }
    }

    override fun initView() {
        findView<TextView>("mw_tv_nickname").text = "亲爱的${UserHelper.userInfo?.username}，感谢您为星游助手带来的美好！"
    }

    /**
     * After the base handling, the account info dialog is reopened so that back returns the user
     * there.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        //返回账户信息界面
        DialogUtils.showAccountDialog(mActivity)
    }

    /**
     * Assigned only in handleStatus; it is the single local copy of the status that the click
     * handlers and the countdown read and change.
     */
    private lateinit var mCancelAccountEntity: CancelAccountEntity

    private val mSVContent: ScrollView by lazy { findView("mw_scrollView") }
    private val mTvState: TextView by lazy { findView("mw_tv_state") }
    private val mTvCancelAccount: TextView by lazy { findView("mw_tv_ok") }
    private val mTvCountDown: TextView by lazy { findView("mw_tv_countdown") }
    private val mCheckBox: CheckBox by lazy { findView("mw_cb") }
    private val mFlTips: FrameLayout by lazy { findView("mw_fl_tips") }

    /**
     * Holds the countdown that handleStatus starts; it is cancelled on success paths and in
     * onDestroyView.
     */
    private var mCountDownTimer: CountDownTimer? = null

    private fun cancelAccount() {
        val status = 1
        // The sign is an MD5 of appid, token, uid and status in that order, with the client key
        // appended; a null userInfo puts "null" into the string.
        val sign= MD5Util.getMD5("appid=${SdkConstants.APP_ID}&token=${UserHelper.userInfo?.token}&uid=${UserHelper.userInfo?.uid}&status=${status}${SdkConstants.CLIENT_KEY}")
        // On success the state is changed locally and not fetched again; handleStatus starts a new
        // timer only if the entity's expire_time is positive.
        request(RetrofitClient.api.cancelAccount(status = status, sign = sign), success = {
            mCancelAccountEntity.setCancelApply()
            mCountDownTimer?.cancel()
            mCountDownTimer = null
            handleStatus(mCancelAccountEntity)

            showToast("提交成功，审核通过后将直接注销账号！")
        })
    }

    private fun cancelApply() {
        DialogUtils.showCommonDialog2(mActivity, "取消账号注销", "撤销注销后，7天内将不能再次撤销，是否确认撤销账号注销？", "取消", "确定", confirmListener = { _, dialog ->
            dialog.dismissAllowingStateLoss()

            val status = 0
            val sign= MD5Util.getMD5("appid=${SdkConstants.APP_ID}&token=${UserHelper.userInfo?.token}&uid=${UserHelper.userInfo?.uid}&status=${status}${SdkConstants.CLIENT_KEY}")
            request(RetrofitClient.api.cancelAccount(status = status, sign = sign), success = {
                mCountDownTimer?.cancel()
                mCancelAccountEntity.setNormal()
                handleStatus(mCancelAccountEntity)

                showToast("申请撤销成功")
            })
        })
    }

    fun getStatus() {
        // This sign has no status field, unlike the apply and withdraw requests.
        val sign= MD5Util.getMD5("appid=${SdkConstants.APP_ID}&token=${UserHelper.userInfo?.token}&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}")
        // No loading dialog is shown; on failure mTvState becomes a tap-to-retry control.
        request(RetrofitClient.api.getCancelAccountStatus(sign = sign), isShowDialog = false, errorBlock = {
            mTvState.text = "加载失败，点击重新加载"
            mTvState.isEnabled = true
            mTvState.setOnClickListener {
                mTvState.text = "加载中,请稍候..."
                // Disabling the view stops repeated taps from firing several requests while one is
                // still pending.
                mTvState.isEnabled = false
                getStatus()
            }
        }) {
            handleStatus(it)
        }
    }

    fun handleStatus(it: CancelAccountEntity) {
        mCancelAccountEntity = it

        mSVContent.visible()

        mTvState.gone()

        mTvCancelAccount.text = if (it.cancelApply) {
            "撤销注销"
        } else {
            if (it.cancelChecking) {
                "注销账号审核中..."
            } else {
                "申请注销"
            }
        }

        // The review state gets its own drawable, and the other two states share the blue button.
        mTvCancelAccount.setBackgroundResource(ResourceUtils.getDrawableId(mActivity, if (it.cancelChecking){ "mw_cancel_account_checking" }else { "mw_common_btn_blue_bg" }))

        // Invisible rather than gone, so the tips keep their space during review.
        mFlTips.setVisibleOrInvisible(!it.cancelChecking)

        // The agreement checkbox appears only in the normal state, which is the only state that
        // reaches showCancelAccountConfirmDialog.
        mCheckBox.setVisibleOrGone(!it.cancelApply && !it.cancelChecking)
        mTvCountDown.setVisibleOrGone(it.cancelApply)

        // Countdown until the cancellation request can no longer be withdrawn
        if (it.cancelApply && it.expire_time > 0) {
            // expire_time is in seconds; for example, 90061 gives a 90061050 ms timer that ticks
            // every second.
            mCountDownTimer = object : CountDownTimer((it.expire_time * 1000) + 50, 1000) {
                override fun onFinish() {
                    mFlTips.invisible()
                    // When the withdrawal window ends, the entity is moved to review and the
                    // screen is rendered again.
                    mCancelAccountEntity.setCancelChecking()
                    handleStatus(mCancelAccountEntity)
                }

                override fun onTick(millisUntilFinished: Long) {
                    // For 90061050 ms this gives day 1, hour 1 and min 1, shown as 01天01小时01分;
                    // seconds are dropped.
                    var day: Long = millisUntilFinished / (24 * 60 * 60 * 1000)
                    var hour = millisUntilFinished % (24 * 60 * 60 * 1000) / (60 * 60 * 1000)
                    var min = millisUntilFinished % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) / (60 * 1000)

                    // Values below 10 are padded with a zero, and days of 100 or more are shown in
                    // full.
                    var dayStr = if (day < 10) "0" + day else day.toString()
                    var hourStr = if (hour < 10) "0" + hour else hour.toString()
                    var minStr = if (min < 10) "0" + min else min.toString()

                    mTvCountDown.text = SpannableStringUtils.getBuilder("撤销申请倒计时")
                        .append("$dayStr" + "天" + "$hourStr" + "小时" + "$minStr" + "分")
                        .setForegroundColor(ContextCompat.getColor(mActivity, ResourceUtils.getColorId(mActivity, "mw_blue")))
                            .create()
                }

            }

            mCountDownTimer?.start()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the timer stops onTick and onFinish from touching views after they are
        // destroyed.
        mCountDownTimer?.cancel()
    }

    private fun showCancelAccountConfirmDialog() {
        // The agreement checkbox must be ticked before the confirmation dialog opens.
        if (!mCheckBox.isChecked) {
            showToast("请勾选协议并知悉注销条款")
            return
        }

        DialogUtils.showCommonDialog2(mActivity, "注销账户", "注销账号后，您当前星游账户上的魔豆、平台币等将被清空，是否确认注销？", "取消", "确定", confirmListener = { _, dialog ->
            dialog.dismissAllowingStateLoss()

            cancelAccount()
        })
    }

}
