/*
 * Checks the demo MainActivity's page bridge once it is running, building a fresh activity and
 * WebView for each test. Login results reach the page as a javascript:userInfo('...') URL loaded
 * into that WebView, which pageEvent parses as JSON. pageLogin walks through consent and sign-in,
 * then waits for that URL. The other tests build on it to submit a role, start pay, exit through
 * the back key and destroy the activity.
 */
package com.belnotra.szlq_qh

import android.view.KeyEvent
import android.webkit.WebView
import com.belnotra.sysdk.TestEnv
import com.belnotra.sysdk.TestEnv.awaitDialog
import com.belnotra.sysdk.TestEnv.click
import com.belnotra.sysdk.TestEnv.waitUntil
import com.belnotra.sysdk.common.constant.ScreenType
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.RULES_PWD
import com.belnotra.sysdk.rulesAccount
import com.belnotra.sysdk.ui.login.ExitGameDialog
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.login.UserPrivateAgreementDialog
import com.belnotra.sysdk.ui.pay.PayDialogActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The demo shell's page bridge after its start (J54-J58): login to userInfo(...), pay, role info, back key, destroy. */
@RunWith(RobolectricTestRunner::class)
class DemoShellJobsTest {
    /**
     * Kept so the test can drive the lifecycle through to destroy once the activity finishes.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var webView: WebView

    @After
    fun settle() = TestEnv.settle()

    @Before
    fun setUp() {
        TestEnv.reset()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        webView = activity.findViewById(R.id.webView)!!
    }

    /** The page calls Android.login(); the player agrees, signs in and picks a sub-account. */
    private fun pageLogin(age: Int = 0) {
        activity.login()
        awaitDialog(UserPrivateAgreementDialog::class.java).click("mw_tv_confirm")
        // age picks the rules account, and the same number comes back as qhage in the page event.
        TestEnv.signIn(activity, rulesAccount(age), RULES_PWD, open = false) // the demo has opened the LoginDialog
        // A non-null lastLoadedUrl means the login result has been handed to the page.
        waitUntil { shadowOf(webView).lastLoadedUrl != null }
    }

    /** The event the page's userInfo('...') received. */
    private fun pageEvent(): JsonObject {
        val url = shadowOf(webView).lastLoadedUrl
        // Removes the javascript:userInfo(' prefix and the ') suffix, then parses the rest. For
        // example, javascript:userInfo('{"code":"200"}') yields an object whose code is 200.
        return JsonParser.parseString(url.removePrefix("javascript:userInfo('").removeSuffix("')")).asJsonObject
    }

    @Test
    fun pageLoginHandsTheSubAccountToUserInfo() {
        pageLogin(age = 15)
        val event = pageEvent()
        // Code 200 carries the sub-account's uid, token and name from UserHelper.smallUserInfo,
        // and login also sets the screen type to landscape.
        assertEquals("200", event["code"].asString)
        val data = event["data"].asJsonObject
        assertEquals(UserHelper.smallUserInfo!!.app_uid, data["uid"].asString)
        assertEquals(UserHelper.smallUserInfo!!.token, data["token"].asString)
        assertEquals(UserHelper.smallUserInfo!!.username, data["uname"].asString)
        assertEquals(15, data["qhage"].asInt)
        assertEquals(ScreenType.LANDSCAPE, SdkConstants.SCREEN_TYPE)
    }

    @Test
    fun cancelledLoginHandsCode507ToUserInfo() {
        activity.login()
        awaitDialog(UserPrivateAgreementDialog::class.java).click("mw_tv_confirm")
        // Backing out of the LoginDialog sends code 507 to the page instead of a user.
        awaitDialog(LoginDialog::class.java).onBackPressed()
        waitUntil { shadowOf(webView).lastLoadedUrl != null }
        assertEquals("507", pageEvent()["code"].asString)
    }

    @Test
    fun notifyZoneSubmitsTheRole() {
        pageLogin()
        // The JSON keys match RoleInfo's field names. The server's role name is polled until it
        // reads 勇者.
        activity.notifyZone("""{"dataType":"1","serverID":"7","serverNAME":"S7","roleID":"42","roleNAME":"勇者","roleLevel":"3","vipLevel":"0","moneyNum":"0"}""")
        waitUntil { RetrofitClient.api.getRoleInfo().execute().body()!!.data!!.role_name == "勇者" }
    }

    @Test
    fun payOrderOpensTheSdkPay() {
        pageLogin()
        activity.payOrder("""{"productID":"1","productNAME":"钻石","origPrice":6.0,"serverID":"7","roleID":"42"}""")
        // payOrder starts PayDialogActivity with a PayParams built from the JSON, passed as a
        // serializable extra.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PayDialogActivity::class.java.name, intent.component!!.className)
        assertEquals("钻石", (intent.getSerializableExtra(PayDialogActivity.KEY_PAY_PARAMS) as PayParams).productNAME)
    }

    @Test
    fun backKeyExitsThroughTheSdkAndDestroyReleasesTheBall() {
        pageLogin()
        // Login created the float ball. Back asks through ExitGameDialog, choosing exit finishes
        // the activity, and the destroy lifecycle then drops the float view.
        assertNotNull(FloatViewManager.getInstance().floatView)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        awaitDialog(ExitGameDialog::class.java).click("mw_tv_exit_game")
        waitUntil { activity.isFinishing }
        controller.pause().stop().destroy()
        assertNull(FloatViewManager.getInstance().floatView)
    }
}
