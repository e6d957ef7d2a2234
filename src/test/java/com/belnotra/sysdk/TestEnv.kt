package com.belnotra.sysdk

import android.Manifest
import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.TextView
import com.belnotra.stubserver.SdkStubServer
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.manager.DialogManager
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.ResourceUtils
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Shared test set-up: one stand-in SDK server per sandbox, the SDK pointed at it, and small helpers to drive the UI.
 */
object TestEnv {
    val server: SdkStubServer by lazy {
        SdkStubServer.start().also { System.setProperty("belnotra.base.url", it.baseUrl()) }
    }

    /** Puts the SDK's process-wide state back to a fresh start; grants the permissions a user would accept. */
    fun reset() {
        server
        DialogManager.dialogs.clear()
        UserHelper.userInfo = null
        UserHelper.smallUserInfo = null
        Constant.IS_AUTO_LOGIN = true
        Constant.HAS_SET_PWD = true
        // timers of the last test's login, and the stand-in's rule switches
        com.belnotra.sysdk.manager.TryPlayManager.release()
        com.belnotra.sysdk.manager.ReportPlayTimeManager.release()
        com.belnotra.sysdk.manager.PlayGameTimingManager.release()
        server.apply { setVisitorMode(false); setUnderAgeMode(false); setForceRealName(false); setServiceClosed(false) }
        com.belnotra.sysdk.manager.FloatViewManager.mInstance = null // the float ball keeps the last test's activity
        server.setH5PayMode(false) // pay: native dialog unless a test asks; pay URLs come again from aMap
        com.belnotra.sysdk.common.java.SdkConstants.PAY_CENTER_URL = ""; com.belnotra.sysdk.common.java.SdkConstants.PAY_QUERY_URL = ""
        CallbackManager.instance.apply {
            loginCallback = null; payCallback = null; exitGameCallback = null
            verifyNameCallback = null; switchAccountCallback = null
        }
        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
        )
    }

    /** Runs the main looper until [cond] holds (network replies arrive there), failing after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            ShadowLooper.idleMainLooper()
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("condition not met in time")
            Thread.sleep(10)
        }
    }

    fun top(): BaseDialog? = DialogManager.dialogs.lastOrNull { it.isAdded && !it.isRemoving }

    /** Waits until the top SDK dialog is of [cls] and returns it. */
    fun <T : BaseDialog> awaitDialog(cls: Class<T>): T {
        waitUntil { cls.isInstance(top()) }
        return cls.cast(top())!!
    }

    fun BaseDialog.view(name: String): View = findView(name)

    fun BaseDialog.text(name: String): String = (findView<TextView>(name)).text.toString()

    fun BaseDialog.type(name: String, value: String) = findView<TextView>(name).setText(value)

    fun BaseDialog.click(name: String) {
        findView<View>(name).performClick()
        ShadowLooper.idleMainLooper()
    }

    fun id(activity: Activity, name: String) = ResourceUtils.getViewId(activity, name)
}
