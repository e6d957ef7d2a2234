/*
 * Counts seconds of play on a daemon Timer thread. Each tick adds the day's stored duration, and
 * once the total reaches the configured limit it shows an anti-addiction dialog. Confirming that
 * dialog reports going offline and then exits the game. All state lives in this singleton and is
 * changed from the timer thread. release must run before a new start can take effect.
 */
package com.belnotra.sysdk.manager

import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.ContextProvider
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.LogUtils
import com.belnotra.sysdk.utils.MD5Util
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.timerTask

/**
 * 游玩游戏计时器
 */
object PlayGameTimingManager {
    /**
     * Seconds counted in this session. Only release resets it.
     */
    private var mPlayGameTime = 0L
    const val CYCLE_TIME = 1000L
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null

    /**
     * Converts hours to seconds: for example, 1.5 gives 1.5 × 3600 = 5400. With no init config the
     * limit is 0, so the first tick with a non-negative total shows the dialog.
     */
    private fun getTimeLimit() = ((Config.initEntity?.under_age_game_duration ?: 0f) * 60f * 60f)

    fun start() {
        // Repeated start calls are no-ops. After the limit fires, mTimer is cancelled but not
        // cleared, so start stays a no-op until release.
        if (mTimer != null || mTimerTask != null) return
        mTimer = Timer(true)
        val task = timerTask {
            mPlayGameTime++
            val todayPlayGame = mPlayGameTime + (UserHelper.smallUserInfo?.everyday_duration ?: 0)
            LogUtils.i("todayPlayGame:$todayPlayGame->timeLimit:${getTimeLimit()}")
            //今日游戏时长达到限额
            if (todayPlayGame >= getTimeLimit()) {
                DialogUtils.showAntiAddictionDialog(
                    activity = ContextProvider.context,
                    title = "防沉迷限制",
                    msg = "尊敬的游戏玩家：<br>" +
                            "您好，您今日的游戏时长已超过限额，进入<font color='#FA6400'>未成年保护模式</font>，可在<font color='#FA6400'>明日${Config.initEntity?.duration_limit_pram?.game_end}</font>之后重新获得游戏服务。",
                    confirmListener = { _, dialog ->
                        exitGame(dialog)
                    })
                // Cancelling from inside the task stops later ticks, so the dialog is not shown
                // again every second.
                mTimer?.cancel()
            }
        }
        mTimerTask = task
        // Runs with no initial delay, then every CYCLE_TIME ms, so each tick adds one second.
        mTimer?.schedule(task, 0, CYCLE_TIME)
    }

    internal fun exitGame(dialog: BaseDialog) {
        // The client key is appended directly after the query string before hashing. Null user
        // fields are rendered as the text "null".
        val sign = MD5Util.getMD5(
            "uid=${UserHelper.userInfo?.uid}&app_uid=${UserHelper.smallUserInfo?.app_uid}&token=${UserHelper.userInfo?.token}" +
                    "&appid=${SdkConstants.APP_ID}&system=1&machine_code=${DeviceConstant.mathine_code}" +
                    SdkConstants.CLIENT_KEY
        )
        Network.request {
            // Only a successful response dismisses the dialog and exits. When no exit callback is
            // registered, it falls back to AppUtils.exitGame.
            onCodeSuccess {
                dialog.dismissAllowingStateLoss()
                CallbackManager.instance.exitGameCallback?.onExitGame()
                    ?: AppUtils.exitGame()
            }
            request(
                ContextProvider.context,
                RetrofitClient.api.reportOffline(sign = sign)
            )
        }
    }

    /**
     * JvmStatic lets Java callers use this without INSTANCE. Zeroing the counter means the next
     * start counts from zero.
     */
    @JvmStatic
    fun release() {
        mTimer?.cancel()
        mTimer = null
        mTimerTask = null
        mPlayGameTime = 0L
    }
}
