/*
 * Shows the exit confirmation with a promotional image, an exit button and a cancel button.
 * Config.IS_TO_MWSY picks both the image and which package, MWSY or MWZS, a tap on it checks and
 * launches. If that package is not installed, box_url opens in a browser. Exit reports the
 * logged-in user offline with an MD5 sign and waits for the call to complete. It then dismisses
 * the dialog and hands off to the registered exit callback, or quits directly when none is set.
 */
package com.belnotra.sysdk.ui.login

import android.widget.ImageView
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils

/**
 * Description:用户退出游戏的弹窗 <br>
 */
class ExitGameDialog : BaseDialog() {

    override fun getLayoutName(): String = "mw_exit_game"

    /**
     * A fixed 340dp, converted to pixels for the device's density.
     */
    override fun getDialogWidth(): Int = ScreenUtils.dp2px(mActivity, 340f)

    override fun initView() {
        val resId = if (Config.IS_TO_MWSY) "mw_bg_exit_game_sy" else "mw_bg_exit_game_zs"
        findView<ImageView>("mw_iv_content").setImageResource(ResourceUtils.getDrawableId(mActivity, resId))
    }

    override fun initData() {

    }

    override fun initListener() {
        setClickListener("mw_iv_content") {
            // Both checks read the same flag, so the package launched is always the one just found
            // installed.
            if (AppUtils.checkAppInstalled(mActivity, if (Config.IS_TO_MWSY) Constant.MWSY_PACKAGE_NAME else Constant.MWZS_PACKAGE_NAME)) {//说明安装了
                AppUtils.launchApp(mActivity, if (Config.IS_TO_MWSY) Constant.MWSY_PACKAGE_NAME else Constant.MWZS_PACKAGE_NAME)
            } else {
                AppUtils.toWeb(mActivity,SdkRepositoryInterface.getInstance().box_url)
            }
        }
        setClickListener("mw_tv_exit_game") { exitGame() }
        setClickListener("mw_tv_cancel") { dismissAllowingStateLoss() }
    }

    private fun exitGame() {
        // With no logged-in user there is nothing to report, so the dialog closes and the exit
        // happens at once.
        if (UserHelper.userInfo != null) {
            // The sign is the MD5 of this exact string, with CLIENT_KEY appended straight after
            // machine_code and no separator. A null smallUserInfo puts the literal text "null"
            // into app_uid.
            val signStr = "uid=${UserHelper.userInfo?.uid}&app_uid=${UserHelper.smallUserInfo?.app_uid}" +
                    "&token=${UserHelper.userInfo?.token}&appid=${SdkConstants.APP_ID}&system=1" +
                    "&machine_code=${DeviceConstant.mathine_code}${SdkConstants.CLIENT_KEY}"
            val md5 = MD5Util.getMD5(signStr)
            // Dismissal and exit wait for the offline report to finish.
            request(RetrofitClient.api.reportOffline(sign = md5), complete = {
                dismissAllowingStateLoss()
                CallbackManager.instance.exitGameCallback?.onExitGame() ?: AppUtils.exitGame()
            })
        } else {
            dismissAllowingStateLoss()
            // onExitGame returns Unit, never null, so AppUtils.exitGame runs only when no
            // exitGameCallback is registered.
            CallbackManager.instance.exitGameCallback?.onExitGame() ?: AppUtils.exitGame()
        }
    }

}
