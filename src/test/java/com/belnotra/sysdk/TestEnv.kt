package com.belnotra.sysdk

import android.Manifest
import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.belnotra.stubserver.SdkStubServer
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.callback.LoginCallback
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.http.callback.InitCallback
import com.belnotra.sysdk.main.BelnoTraConfig
import com.belnotra.sysdk.main.BelnoTraGame
import com.belnotra.sysdk.manager.DialogManager
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.login.LoginSuccessDialog
import com.belnotra.sysdk.ui.login.SmallUsernameDialog
import com.belnotra.sysdk.ui.login.UserPrivateAgreementDialog
import com.belnotra.sysdk.utils.ResourceUtils
import okhttp3.OkHttpClient
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * Shared test set-up: one stand-in SDK server per sandbox, the SDK pointed at it, and small helpers to drive the UI.
 */
object TestEnv {
    /**
     * Started on first use; the base-URL system property is set in the same step, so anything
     * reading it afterwards reaches this server.
     */
    val server: SdkStubServer by lazy {
        SdkStubServer.start().also { System.setProperty("belnotra.base.url", it.baseUrl()) }
    }

    /** Puts the SDK's process-wide state back to a fresh start; grants the permissions a user would accept. */
    fun reset() {
        // Touched first so the server is running and the base-URL property is set before anything
        // below or in the test reaches the SDK's client.
        server
        DialogManager.dialogs.clear()
        UserHelper.userInfo = null
        UserHelper.smallUserInfo = null
        Constant.IS_AUTO_LOGIN = true
        Constant.HAS_SET_PWD = true
        // the stand-in's rule switches (the last test's timers were stopped by settle())
        server.apply { setVisitorMode(false); setUnderAgeMode(false); setForceRealName(false); setServiceClosed(false); setFastForward(false) }
        com.belnotra.sysdk.manager.FloatViewManager.mInstance = null // the float ball keeps the last test's activity
        server.setH5PayMode(false) // pay: native dialog unless a test asks; pay URLs come again from aMap
        com.belnotra.sysdk.common.java.SdkConstants.PAY_CENTER_URL = ""; com.belnotra.sysdk.common.java.SdkConstants.PAY_QUERY_URL = ""
        CallbackManager.instance.apply {
            loginCallback = null; payCallback = null; exitGameCallback = null
            verifyNameCallback = null; switchAccountCallback = null
        }
        // Robolectric gives each test a fresh application, so the grants are made again on every
        // reset.
        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
        )
    }

    /** Lets the calls still in flight answer and stops the timers, so nothing late lands in the next test. */
    fun settle() {
        com.belnotra.sysdk.manager.TryPlayManager.release()
        com.belnotra.sysdk.manager.ReportPlayTimeManager.release()
        com.belnotra.sysdk.manager.PlayGameTimingManager.release()
        // Reads the backing field of the `by lazy` property by its name; renaming the property or
        // dropping the delegate breaks this lookup.
        val retrofit = RetrofitClient::class.java.getDeclaredField("retrofit\$delegate")
            .apply { isAccessible = true }.get(RetrofitClient) as Lazy<*>
        // If no call ever built the client, there is no dispatcher to drain.
        if (!retrofit.isInitialized()) return
        val dispatcher = ((retrofit.value as Retrofit).callFactory() as OkHttpClient).dispatcher()
        // Only running OkHttp calls are awaited; the replies they post land on the main looper,
        // which waitUntil keeps idling.
        waitUntil { dispatcher.runningCallsCount() == 0 }
    }

    /** Runs the main looper until [cond] holds (network replies arrive there), failing after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 10000, cond: () -> Boolean) {
        // Wall-clock time, because replies come from real network threads, not from the paused
        // looper clock.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idled before the check so replies already posted are delivered before cond is read.
            ShadowLooper.idleMainLooper()
            if (cond()) return
            // fail throws, so a timeout leaves the loop here.
            if (System.currentTimeMillis() > end) fail("condition not met in time")
            Thread.sleep(10)
        }
    }

    /**
     * Dialogs still in the list but no longer added, or being removed, are skipped so they never
     * count as the top dialog.
     */
    fun top(): BaseDialog? = DialogManager.dialogs.lastOrNull { it.isAdded && !it.isRemoving }

    /** Waits until the top SDK dialog is of [cls] and returns it. */
    fun <T : BaseDialog> awaitDialog(cls: Class<T>): T {
        waitUntil { cls.isInstance(top()) }
        // Nothing runs the looper between the check and this read, so top() is still the instance
        // just matched.
        return cls.cast(top())!!
    }

    fun BaseDialog.view(name: String): View = findView(name)

    fun BaseDialog.text(name: String): String = (findView<TextView>(name)).text.toString()

    fun BaseDialog.type(name: String, value: String) = findView<TextView>(name).setText(value)

    fun BaseDialog.click(name: String) {
        findView<View>(name).performClick()
        // Runs what the click posted to the main looper before the caller looks at the result.
        ShadowLooper.idleMainLooper()
    }

    fun id(activity: Activity, name: String) = ResourceUtils.getViewId(activity, name)

    /**
     * BelnoTraGame.init with the test config (portrait); agrees to the privacy consent if it is shown and waits for onSuccess.
     * Server switches that init reads (pay mode, rules) are set by the caller before.
     */
    fun initSdk(activity: Activity) {
        var inited = false
        BelnoTraGame.init(activity, BelnoTraConfig.create().setAppId("a").setClientKey("k").setScreenType(2).build(),
            object : InitCallback {
                override fun onSuccess() { inited = true }
                override fun onFailed(msg: String?) {}
            })
        // Either can come first: the consent dialog appears only while it has not been agreed to.
        waitUntil { inited || top() is UserPrivateAgreementDialog }
        if (!inited) awaitDialog(UserPrivateAgreementDialog::class.java).click("mw_tv_confirm")
        // Agreeing lets init go on; onSuccess still has to arrive.
        waitUntil { inited }
    }

    /**
     * Signs [name] in as a player would: BelnoTraGame.login([callback]) on the password screen (no auto-login; with
     * [open] false the game has opened the LoginDialog itself), LoginDialog -> LoginSuccessDialog (3 s on the clock)
     * -> SmallUsernameDialog -> first sub-account. Waits for UserHelper.smallUserInfo unless [awaitSub] is false
     * (where the server may refuse the sub-account: real name, anti-addiction, closed service).
     */
    fun signIn(activity: Activity, name: String, pwd: String, callback: LoginCallback? = null,
               open: Boolean = true, awaitSub: Boolean = true) {
        if (open) {
            // Turned off so login opens the password screen rather than auto-login.
            Constant.IS_AUTO_LOGIN = false
            BelnoTraGame.login(activity, callback)
        }
        val login = awaitDialog(LoginDialog::class.java)
        login.type("mw_et_username", name)
        login.type("mw_et_pwd", pwd)
        (login.view("mw_checkbox") as CheckBox).isChecked = true
        login.click("mw_tv_login")
        awaitDialog(LoginSuccessDialog::class.java)
        // Moves the clock past the success screen's delay so it hands on to the sub-account list.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val list = awaitDialog(SmallUsernameDialog::class.java).view("mw_listView") as ListView
        // The list has no child views until layout; this creates them so getChildAt(0) is not
        // null.
        shadowOf(list).populateItems()
        list.performItemClick(list.getChildAt(0), 0, 0)
        if (awaitSub) waitUntil { UserHelper.smallUserInfo != null }
    }
}
