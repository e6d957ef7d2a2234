/*
 * Drives the SDK's login entry flows end to end under Robolectric, against the shared stub server
 * from TestEnv. It covers init with the privacy consent dialog, the service-closed dialog, the
 * agreement viewers, auto-login from a saved account, and username/password login. Each test
 * starts from TestEnv.reset() and a new Activity, and TestEnv.settle() runs after it. Saved
 * accounts are written straight to the local database through UserInfoDao before
 * BelnoTraGame.login, so what is in that table decides whether the login dialog or the auto-login
 * dialog appears. Tests wait for dialogs with awaitDialog and advance the main looper by hand
 * where the SDK uses timed steps.
 */
package com.belnotra.sysdk.ui.login

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.TestEnv
import com.belnotra.sysdk.TestEnv.awaitDialog
import com.belnotra.sysdk.TestEnv.click
import com.belnotra.sysdk.TestEnv.text
import com.belnotra.sysdk.TestEnv.top
import com.belnotra.sysdk.TestEnv.type
import com.belnotra.sysdk.TestEnv.view
import com.belnotra.sysdk.TestEnv.waitUntil
import com.belnotra.sysdk.callback.LoginCallback
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.http.callback.InitCallback
import com.belnotra.sysdk.main.BelnoTraConfig
import com.belnotra.sysdk.main.BelnoTraGame
import com.belnotra.sysdk.manager.DialogManager
import com.belnotra.sysdk.widget.CommonDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** J1-J6: SDK init, privacy consent, service closed, login entry, auto-login and username/password login. */
@RunWith(RobolectricTestRunner::class)
class LoginEntryJobsTest {
    /**
     * Built again for every test in setUp and passed to init, login and the DAO, so dialogs and
     * the database belong to that test's Activity.
     */
    private lateinit var activity: Activity
    /**
     * Each init outcome is appended as "ok" or "failed:<msg>", so assertions check both how many
     * callbacks came and in what order.
     */
    private val results = mutableListOf<String>()
    private val cb = object : InitCallback {
        override fun onSuccess() { results += "ok" }
        override fun onFailed(msg: String?) { results += "failed:$msg" }
    }
    /**
     * Both callbacks do nothing; the tests check UserHelper.userInfo and the dialog stack instead.
     */
    private val loginCb = object : LoginCallback {
        override fun onLoginSuccess(userInfo: UserInfo?) {}
        override fun onLoginCancel() {}
    }

    @After
    fun settle() = TestEnv.settle()

    @Before
    fun setUp() {
        TestEnv.reset()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Uses a fixed config with app id "a", client key "k" and screen type 2. Every call reports
     * into cb, so calling it twice appends two entries to results.
     */
    private fun init() = BelnoTraGame.init(activity, BelnoTraConfig.create().setAppId("a").setClientKey("k").setScreenType(2).build(), cb)

    /**
     * Init followed by confirming the consent dialog; the first test shows that this confirmation
     * is what lets init report "ok".
     */
    private fun initAgreed() {
        init()
        awaitDialog(UserPrivateAgreementDialog::class.java).click("mw_tv_confirm")
    }

    /**
     * Inserts the names in argument order with lastLoginTime "1000", "1001" and so on, so the last
     * name is the most recent. For example, save("old01", "mid01", "new01") gives new01 the time
     * "1002". Each password is "pw" plus the name, matching the accounts added to the server (such
     * as "pwauto01"). The database is closed after the inserts.
     */
    private fun save(vararg names: String) = UserInfoDao(activity).apply {
        names.forEachIndexed { i, n -> insert(UserInfoDaoEntity().apply { username = n; pwd = "pw$n"; lastLoginTime = "${1000 + i}" }) }
    }.closeDataBase()

    /**
     * Returns usernames in the order the DAO's userInfoList gives them; the dropdown test expects
     * newest first. The database is closed after mapping.
     */
    private fun savedNames() = UserInfoDao(activity).run { userInfoList.map { it.username }.also { closeDataBase() } }

    /** LoginSuccessDialog closes itself after 2 s and hands on to the sub-account list. */
    private fun awaitSubAccountList(): SmallUsernameDialog {
        // Each pass idles the main looper for 500 ms so posted steps run, and the loop stops once
        // LoginSuccessDialog is on top. The 2 s idle that follows lets that dialog's timer close
        // it.
        waitUntil { ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); top() is LoginSuccessDialog }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        return awaitDialog(SmallUsernameDialog::class.java)
    }

    @Test
    fun initAfterConsentSucceedsAndConsentIsRemembered() {
        initAgreed()
        assertEquals(listOf("ok"), results)
        TestEnv.server.setFastForward(true) // the host app bundles no speed-up library
        // After consent, a second init shows no consent dialog and answers asynchronously, hence
        // the waitUntil on a second entry.
        init()
        waitUntil { results.size == 2 }
        assertEquals(listOf("ok", "ok"), results)
    }

    @Test
    fun consentTextLinksOpenBothAgreements() {
        init()
        val text = awaitDialog(UserPrivateAgreementDialog::class.java).findView<TextView>("mw_tv_content").text as Spanned
        // For each link, the ClickableSpan at the link text's first character is clicked, and the
        // viewer it opens must show the matching title.
        for ((link, title) in listOf("《用户协议》" to "用户协议", "《隐私政策》" to "隐私政策")) {
            val at = text.indexOf(link)
            text.getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(View(activity))
            assertEquals(title, awaitDialog(UserAgreementDialog::class.java).text("mw_tv_title"))
            // The viewer is closed before the next link, so the next awaitDialog finds the viewer
            // that the next click opens.
            top()!!.dismissAllowingStateLoss()
        }
    }

    @Test
    fun refusingConsentExitsTheGame() {
        init()
        awaitDialog(UserPrivateAgreementDialog::class.java).click("mw_tv_cancel")
        // Refusing consent finishes the host Activity, and neither init callback fires.
        assertTrue(activity.isFinishing)
        assertEquals(emptyList<String>(), results)
    }

    @Test
    fun closedServiceShowsCloseServiceDialogInsteadOfSuccess() {
        // With the service marked closed on the server, init shows CloseServiceDialog, and results
        // stays empty because neither onSuccess nor onFailed is called.
        TestEnv.server.setServiceClosed(true)
        init()
        assertEquals("温馨提示", awaitDialog(CloseServiceDialog::class.java).text("mw_tv_title"))
        assertEquals(emptyList<String>(), results)
    }

    @Test
    fun loginScreenOpensUserAgreementAndPrivacyPolicy() {
        initAgreed()
        BelnoTraGame.login(activity, loginCb)
        val login = awaitDialog(LoginDialog::class.java)
        login.click("mw_tv_user_agreement")
        var viewer = awaitDialog(UserAgreementDialog::class.java)
        // The viewer's content arrives after the dialog appears, so the test waits for the text
        // before checking the title.
        waitUntil { viewer.text("mw_tv_content").contains("注册即表示您同意") }
        assertEquals("用户协议", viewer.text("mw_tv_title"))
        // Going back from the viewer leaves the same LoginDialog in place, so the same reference
        // is used for the privacy link.
        viewer.click("mw_iv_back")
        login.click("mw_tv_private_agreement")
        viewer = awaitDialog(UserAgreementDialog::class.java)
        waitUntil { viewer.text("mw_tv_content").contains("我们仅收集") }
        assertEquals("隐私政策", viewer.text("mw_tv_title"))
    }

    @Test
    fun loginWithSavedAccountLogsInByItself() {
        TestEnv.server.addAccount("auto01", "pwauto01")
        initAgreed()
        save("auto01")
        BelnoTraGame.login(activity, loginCb)
        // The saved account is shown in AutoLoginDialog and logs in without any typing, ending at
        // the sub-account list.
        assertEquals("auto01", awaitDialog(AutoLoginDialog::class.java).text("mw_tv_username"))
        awaitSubAccountList()
        assertEquals("auto01", UserHelper.userInfo!!.username)
    }

    @Test
    fun autoLoginSwitchAccountOpensLoginDialogAndStopsAutoLogin() {
        TestEnv.server.addAccount("other01", "pwother01")
        initAgreed()
        save("other01")
        BelnoTraGame.login(activity, loginCb)
        awaitDialog(AutoLoginDialog::class.java).click("mw_tv_switch_account")
        // Idling 4 s gives any pending auto-login step time to run. The asserts show it did not go
        // on: LoginDialog is on top and no user is set.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertTrue(top() is LoginDialog)
        assertEquals(null, UserHelper.userInfo)
    }

    @Test
    fun switchAccountWhileAutoLoginIsInFlightLeavesOneLoginDialog() {
        TestEnv.server.addAccount("slow01", "pwslow01")
        initAgreed()
        save("slow01")
        ShadowToast.reset()
        synchronized(TestEnv.server) { // the stand-in answers only after the switch
            BelnoTraGame.login(activity, loginCb)
            awaitDialog(AutoLoginDialog::class.java).click("mw_tv_switch_account")
        }
        // Only after the server lock is released does the in-flight auto-login get its answer. The
        // check is that this late answer opens no second LoginDialog and shows no toast.
        Thread.sleep(300) // the cancelled call reports back
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals(1, DialogManager.dialogs.count { it is LoginDialog })
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun autoLoginRefusedByServerShowsMsgAndLoginDialog() {
        initAgreed()
        // gone01 is saved locally but never added to the server, so auto-login is refused, the
        // server's message is shown as a toast, and the flow falls back to LoginDialog.
        save("gone01")
        BelnoTraGame.login(activity, loginCb)
        awaitDialog(LoginDialog::class.java)
        assertEquals("账号不存在", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun usernamePasswordLoginSavesTheAccount() {
        TestEnv.server.addAccount("user01", "secret1")
        initAgreed()
        BelnoTraGame.login(activity, loginCb)
        val login = awaitDialog(LoginDialog::class.java)
        login.type("mw_et_username", "user01")
        login.type("mw_et_pwd", "secret1")
        // Ticking the checkbox agrees to the terms; without it, login is refused, as the next test
        // shows.
        login.view("mw_checkbox").performClick()
        login.click("mw_tv_login")
        awaitSubAccountList()
        assertEquals("user01", UserHelper.userInfo!!.username)
        // After a successful login, exactly this account has been written to the local list.
        assertEquals(listOf("user01"), savedNames())
    }

    @Test
    fun loginRefusesEmptyUsernameUnagreedTermsAndWrongPassword() {
        TestEnv.server.addAccount("user02", "secret2")
        initAgreed()
        BelnoTraGame.login(activity, loginCb)
        val login = awaitDialog(LoginDialog::class.java)
        // The steps check, in order: the empty-username toast, then the unticked-terms toast, then
        // the wrong-password toast from the server. Each later step fixes the previous cause.
        login.type("mw_et_pwd", "secret2")
        login.click("mw_tv_login")
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast())
        login.type("mw_et_username", "user02")
        Thread.sleep(650) // the login button ignores repeats within 600 ms
        login.click("mw_tv_login")
        assertEquals("请先阅读并同意用户协议及隐私协议", ShadowToast.getTextOfLatestToast())
        login.view("mw_checkbox").performClick()
        login.type("mw_et_pwd", "wrong22")
        Thread.sleep(650)
        login.click("mw_tv_login")
        // The password check is answered by the server asynchronously, so the test waits for the
        // toast and then checks that the login dialog remains and no user was set.
        waitUntil { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertTrue(top() is LoginDialog)
        assertEquals(null, UserHelper.userInfo)
    }

    @Test
    fun savedAccountsDropdownDeletesAnAccountAndItsItemLogsIn() {
        TestEnv.server.addAccount("mid01", "pwmid01")
        initAgreed()
        save("old01", "mid01", "new01")
        Constant.IS_AUTO_LOGIN = false // as after the session's first auto-login
        BelnoTraGame.login(activity, loginCb)
        val login = awaitDialog(LoginDialog::class.java)
        // new01 is prefilled because it has the latest lastLoginTime ("1002") of the three saved
        // accounts.
        assertEquals("new01", login.text("mw_et_username"))
        login.click("mw_iv_username_more")
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<ListView>(TestEnv.id(activity, "list"))!!
        // With the newest first, the rows are new01, mid01 and old01, so row 2 deletes old01 once
        // the CommonDialog confirmation is accepted.
        list.adapter.getView(2, null, list).findViewById<View>(TestEnv.id(activity, "mw_iv_username_clear"))!!.performClick()
        awaitDialog(CommonDialog::class.java).click("mw_tv_confirm")
        assertEquals("已删除！", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("new01", "mid01"), savedNames())
        // After the deletion, row 1 is mid01. Clicking it fills in its saved password "pwmid01"
        // and logs in with it.
        list.performItemClick(list, 1, 1)
        assertEquals("pwmid01", login.text("mw_et_pwd"))
        awaitSubAccountList()
        assertEquals("mid01", UserHelper.userInfo!!.username)
    }

    @Test
    fun backOnLoginDialogCancelsLogin() {
        initAgreed()
        var cancelled = false
        BelnoTraGame.login(activity, object : LoginCallback {
            override fun onLoginSuccess(userInfo: UserInfo?) {}
            override fun onLoginCancel() { cancelled = true }
        })
        // An ACTION_UP back key is sent to the dialog's window. Idling the looper lets the
        // dismissal and onLoginCancel run, and no dialog is left on top.
        awaitDialog(LoginDialog::class.java).dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        ShadowLooper.idleMainLooper()
        assertTrue(cancelled)
        assertEquals(null, top())
    }
}
