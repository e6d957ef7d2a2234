/*
 * Sends a signed online-duration report at once and then every five minutes on a daemon Timer. It
 * uses the same guard in start and the same reset in release as the play timer.
 */
package com.belnotra.sysdk.manager

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.MD5Util
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.timerTask

/**
 * 上报游玩时长
 */
object ReportPlayTimeManager {
    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    const val CYCLE_TIME = 5 * 60 * 1000L
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null
    /**
     *  每隔5分钟上报一次在线时长
     */
    private fun onlineDuration() {
        // The signature is built the same way as in PlayGameTimingManager.exitGame, so both
        // requests sign identical fields.
        val sign = MD5Util.getMD5(
            "uid=${UserHelper.userInfo?.uid}&app_uid=${UserHelper.smallUserInfo?.app_uid}&token=${UserHelper.userInfo?.token}" +
                    "&appid=${SdkConstants.APP_ID}&system=1&machine_code=${DeviceConstant.mathine_code}" +
                    SdkConstants.CLIENT_KEY
        )

        // enqueue is asynchronous and both callbacks are empty, so the result of a report is
        // ignored and nothing is retried.
        RetrofitClient.api.onlineDuration(sign = sign).enqueue(object : Callback<BaseResp<Any?>> {
            override fun onResponse(call: Call<BaseResp<Any?>>, response: Response<BaseResp<Any?>>) {}
            override fun onFailure(call: Call<BaseResp<Any?>>, t: Throwable) {}
        })
    }

    fun start() {
        // Calls are no-ops while a timer exists, until release clears both fields.
        if (mTimer != null || mTimerTask != null) return
        mTimer = Timer(true)
        val task = timerTask {
            onlineDuration()
        }
        mTimerTask = task
        mTimer?.schedule(task, 0, CYCLE_TIME)
    }

    @JvmStatic
    fun release() {
        // Cancels future reports. A request already enqueued is not affected.
        mTimer?.cancel()
        mTimer = null
        mTimerTask = null
    }
}
