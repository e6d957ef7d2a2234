/*
 * Keeps the current user records in memory and runs session side effects. A sub-account login
 * notifies the game's login listener, shows the float view, starts play-time reporting, and may
 * start a trial countdown or a minor's play timer. Logout clears both records and releases those
 * managers. loginSuccess should run first, since sub-account login reads userInfo for game name,
 * real-name status and age.
 */
package com.belnotra.sysdk.database

import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.entity.SetPwdEntity
import com.belnotra.sysdk.entity.SmallUserInfoEntity
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.manager.PlayGameTimingManager
import com.belnotra.sysdk.manager.ReportPlayTimeManager
import com.belnotra.sysdk.manager.TryPlayManager

object UserHelper {


    @JvmStatic
    var userInfo: UserInfo? = null
    @JvmStatic
    var smallUserInfo: SmallUserInfoEntity? = null

    /**
     * Identity and token come from the sub-account; game name, real-name status and age come from
     * the current userInfo, defaulting to empty or 0 when it is null.
     */
    private fun createCPUserInfo(smallUsername: SmallUserInfoEntity): UserInfo {

        return UserInfo(
            smallUsername.app_uid, smallUsername.username,
            "", smallUsername.mobile, smallUsername.token,
            userInfo?.game_name ?: "", mutableListOf(), SetPwdEntity("", ""),
            userInfo?.real_name_status, userInfo?.age ?: 0
        )
    }

    @JvmStatic
    fun logout() {
        userInfo = null
        smallUserInfo = null
        FloatViewManager.getInstance().hideFloatView()
        TryPlayManager.release()
        ReportPlayTimeManager.release()
        PlayGameTimingManager.release()
    }

    fun loginSuccess(userInfo: UserInfo) {
        UserHelper.userInfo = userInfo
    }

    fun smallUsernameLoginSuccess(smallUserInfoEntity: SmallUserInfoEntity) {
        smallUserInfo = smallUserInfoEntity
        // The listener fires before any real-name or age checks.
        CallbackManager.instance.loginCallback?.onLoginSuccess(createCPUserInfo(smallUserInfoEntity))

        val isRealNamed = userInfo?.isRealNaming() == true || userInfo?.isRealName() == true
        if (!isRealNamed) {
            if (Config.VISITOR_MODEL) {
                TryPlayManager.startTryPlayCountdown(smallUserInfoEntity.game_duration)
            }
        }

        FloatViewManager.getInstance().showFloatView()
        ReportPlayTimeManager.start()
        if (Config.UNDER_AGE_MODEL) {
            // A known user with age 0 is treated as not real-named, so no timer starts.
            if (userInfo != null && userInfo?.age == 0) {
                // 未实名的
                return
            }
            // Reads as (age ?: 0) < 18, so a null userInfo gives 0 and also starts the timer.
            if (userInfo?.age ?: 0 < 18) {
                // 未成年，开启计时器
                PlayGameTimingManager.start()
            }
        }
    }


}
