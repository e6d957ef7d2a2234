/*
 * Confirms an account switch by re-running SDK initialisation. It first signs the device and app
 * parameters with MD5, then copies the init response into the global Config flags and the pay
 * repository. After that it tears down the current session and tells the game through the
 * switch-account callback.
 */
package com.belnotra.sysdk.ui.user

import android.widget.TextView
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppTool
import com.belnotra.sysdk.utils.ChannelUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.widget.CommonDialog

internal class SwitchAccountConfirmAction(private val owner: FloatHomeDialog) :
    (TextView, CommonDialog) -> Unit {
    override fun invoke(button: TextView, dialog: CommonDialog) {

        val uuid = AppTool.getImei(owner.activity)
        val channel = SdkConstants.getChannelId()
        val ext = ChannelUtils.getExt(owner.activity)
        val md5 =
            MD5Util.md5("appid=" + SdkConstants.APP_ID + "&channel=" + channel + "&version=" + SdkConstants.SDK_VERSION + "&system=" + SdkConstants.SYSTEM + "&machine_code=" + uuid + SdkConstants.CLIENT_KEY)

        owner.request(
            RetrofitClient.api.doInit(
                ext,
                md5
            ), success = {
                Config.PAY_MODE_H5 = it.isH5PayMode()
                Config.IS_TO_MWSY = it.isToMwsy()
                Config.UNDER_AGE_MODEL = it.isUnderAgeMod()
                Config.VISITOR_MODEL = it.isVisitorMod()
                Config.FORCE_REAL_NAME = it.isForceRealName()
                Config.initEntity = it
                SdkRepositoryInterface.getInstance().init(it)
                dialog.dismissAllowingStateLoss()
                owner.reportOffline()
                UserHelper.logout()
                CallbackManager.instance.switchAccountCallback?.onSwitchAccount()
                owner.dismissAllowingStateLoss()
            })
    }

}
