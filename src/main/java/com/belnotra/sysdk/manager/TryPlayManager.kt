/*
 * Counts a guest's play time once per second on a timer thread. When the count reaches the
 * configured limit, it stops the timer. Unless the user has completed real-name verification, it
 * then shows a dialog on the UI thread offering to exit or to verify. startTryPlayCountdown starts
 * from the time already used, and release clears the timer state so a later start can run.
 */
package com.belnotra.sysdk.manager

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.ContextProvider
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.LogUtils
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.timerTask

/**
 * 游客试玩计时器，试玩时长到了提示实名认证或退出游戏
 */
object TryPlayManager {
    private var mTryPlayTime = 0L
    const val CYCLE_TIME = 1000L
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null

    /**
     * The limit is in seconds and try_play_duration is in hours, so 1.5 gives 5400; a missing
     * config gives 0.
     */
    private fun getTimeLimit() = ((Config.initEntity?.try_play_duration ?: 0f) * 60f * 60f)

    /**
     * @param gameDuration 剩余试玩时长（秒），服务器 game_duration
     */
    @JvmStatic
    fun startTryPlayCountdown(gameDuration: Int) {
        // A second start is ignored while a countdown is running.
        if (mTimer != null || mTimerTask != null) return
        // With a 5400 limit and 600 remaining, counting starts at 4800 and ends after 600 ticks.
        mTryPlayTime = (getTimeLimit() - gameDuration).toLong()
        // A daemon thread, so the timer does not keep the process alive.
        mTimer = Timer(true)
        val task = timerTask {
            mTryPlayTime++
            LogUtils.i("tryPlayTime:$mTryPlayTime->timeLimit:${getTimeLimit()}")
            //试玩时长已到
            if (mTryPlayTime >= getTimeLimit()) {
                // The timer stops before the dialog is posted, so it shows once; null user info
                // also shows it, since only an explicit false is skipped.
                release()
                //试玩期间已完成实名的不再提示
                if (UserHelper.userInfo?.isNotRealName() != false) ContextProvider.context?.runOnUiThread { showTryPlayEndDialog() }
            }
        }
        mTimerTask = task
        // The first tick runs immediately, then once per second.
        mTimer?.schedule(task, 0, CYCLE_TIME)
    }

    private fun showTryPlayEndDialog() {
        val activity = ContextProvider.context ?: return
        val smallUserInfo = UserHelper.smallUserInfo
        val smallUsername = smallUserInfo?.let { SmallUsername(it.app_uid, it.username) }
        DialogUtils.showCommonDialog2(activity,
            "试玩模式结束",
            "你已经试玩超过${Config.initEntity?.try_play_duration}小时，根据国家规定，需要进行实名登记才能继续玩游戏，请进行实名登记。",
            "退出游戏",
            "去认证",
            { _, dialog ->
                PlayGameTimingManager.exitGame(dialog)
            }
        ) { _, dialog ->
            dialog.dismissAllowingStateLoss()
            DialogUtils.showRealNameDialog(activity, smallUsername, RealNameDialog.FROM_TRY_PLAY_END, false)
        }
    }

    @JvmStatic
    fun release() {
        mTimer?.cancel()
        mTimer = null
        mTimerTask = null
    }
}
