/*
 * Runs SDK start-up. It gathers a machine code, channel and ext value, signs them with MD5, and
 * sends an init request while a loading dialog is shown. A usable response fills Config and both
 * payment singletons. It then ends in a service-closed dialog or a privacy-agreement check before
 * success is reported. On a network failure it reports the error and offers a retry that repeats
 * the whole call.
 */
package com.belnotra.sysdk.http

import android.app.Activity
import android.util.Log
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.InitEntity
import com.belnotra.sysdk.http.callback.InitCallback
import com.belnotra.sysdk.http.exception.ThrowableHandler
import com.belnotra.sysdk.ui.login.CloseServiceDialog
import com.belnotra.sysdk.ui.login.UserPrivateAgreementDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppTool
import com.belnotra.sysdk.utils.ChannelUtils
import com.belnotra.sysdk.utils.LogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PreferencesHelper
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.LoadingDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object InitManager {

    @JvmStatic
    fun init(activity: Activity, initCallback: InitCallback) {
        LogUtils.d("SDK初始化InitManager开始")
        LogUtils.d("SDK初始化machineCode开始")
        val machineCode = AppTool.getImei(activity)
        LogUtils.d("machineCode:$machineCode")
        // Both payment singletons get the same machine code that goes into the signature, before
        // any response arrives.
        SdkRepositoryInterface.getInstance().setMachineCode(machineCode)
        com.belnotra.sysdk.ui.pay.PlatcoinPayInterface.getInstance().setMachineCode(machineCode)
        LogUtils.d("SDK初始化machineCode结束")
        LogUtils.d("SDK初始化Channel开始")
        val channel = SdkConstants.getChannelId()
        LogUtils.d("channel:$channel")
        LogUtils.d("SDK初始化Channel结束")
        LogUtils.d("SDK初始化ext开始")
        val ext = ChannelUtils.getExt(activity)
        LogUtils.d("ext:$ext")
        LogUtils.d("SDK初始化ext结束")
        val appId: String = SdkConstants.APP_ID
        val version = SdkConstants.SDK_VERSION
        val system = SdkConstants.SYSTEM
        // Fields are joined in the fixed order appid, channel, version, system, machine_code, and
        // the client key is appended with no separator. Changing the order or the separator
        // changes the hash. The ext value is not part of the signed string.
        val unSign = "appid=" + appId + "&channel=" + channel + "&version=" + version + "&system=" + system + "&machine_code=" + machineCode + SdkConstants.CLIENT_KEY
        val dialog = LoadingDialog(activity)
        dialog.show()
        RetrofitClient.api.doInit(ext, MD5Util.md5(unSign)).enqueue(object : Callback<BaseResp<InitEntity>> {
            override fun onResponse(call: Call<BaseResp<InitEntity>>?, response: Response<BaseResp<InitEntity>>) {
                // Each callback dismisses the dialog first, so it closes whatever the outcome.
                dialog.dismiss()
                LogUtils.d("SDK初始化InitManager onSuccess start")
                val data = response.body()
                // A missing body or missing data reports failure but shows no retry dialog, unlike
                // onFailure.
                if (data == null) {
                    initCallback.onFailed("初始化失败,请重试!")
                    return
                }
                val entity = data.data
                if (entity == null) {
                    initCallback.onFailed("初始化失败,请重试!")
                    return
                }
                LogUtils.d("SDK初始化InitManager onSuccess结束")
                // Config is filled before the singletons are initialised and before any dialog, so
                // code that runs afterwards sees this response.
                Config.PAY_MODE_H5 = entity.isH5PayMode()
                Config.IS_TO_MWSY = entity.isToMwsy()
                Config.UNDER_AGE_MODEL = entity.isUnderAgeMod()
                Config.VISITOR_MODEL = entity.isVisitorMod()
                Config.FORCE_REAL_NAME = entity.isForceRealName()
                Config.initEntity = entity

                //检查是否开启了极速模式
                if (entity.isSupportAccelerate()) {
                    // A load error is only logged, and init continues without the library.
                    try {
                        System.loadLibrary("speed_up")
                    } catch (e: Throwable) {
                        Log.i("GameSdk", "speed_up.so加载失败，请检查是否集成")
                    }
                }
                SdkRepositoryInterface.getInstance().init(entity)
                com.belnotra.sysdk.ui.pay.PlatcoinPayInterface.getInstance().init(entity)
                // While service is closed, neither onSuccess nor onFailed is called.
                if (entity.isCloseService()) {
                    CloseServiceDialog().show(activity)
                } else {
                    val isAgreePrivate = PreferencesHelper.isAgreePrivate()
                    // Without a stored agreement, success waits until the user accepts the dialog.
                    if (isAgreePrivate) {
                        initCallback.onSuccess()
                    } else {
                        showPrivateAgreeDialog(activity, initCallback)
                    }
                }
            }

            override fun onFailure(call: Call<BaseResp<InitEntity>>?, t: Throwable?) {
                dialog.dismiss()
                LogUtils.d("SDK初始化InitManager onFailure start")
                // If t is null, exception is null and onFailed receives null.
                val exception = t?.let { ThrowableHandler.handleThrowable(it) }
                val commonDialog = CommonDialog.newInstance("初始化", "初始化失败,请重试!", false, false, "重试")
                commonDialog.setConfirmListener { _, dialog1 ->
                    dialog1.dismissAllowingStateLoss()
                    // A retry shows a new loading dialog and sends a new request. Since onFailed
                    // has already fired, the callback can later also get onSuccess.
                    init(activity, initCallback)
                }
                commonDialog.show(activity)
                initCallback.onFailed(exception?.msg)
                LogUtils.d("SDK初始化InitManager onFailure结束")
            }
        })
    }

    fun showPrivateAgreeDialog(activity: Activity, initCallback: InitCallback) {
        UserPrivateAgreementDialog().apply {
            // Only the OK click reports success; no failure is reported from this dialog.
            setOKClickListener {
                initCallback.onSuccess()
            }
        }.show(activity)
    }
}
