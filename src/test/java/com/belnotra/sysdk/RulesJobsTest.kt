/*
 * Drives the SDK's rule-based flows end to end under Robolectric: real-name checks, the
 * anti-addiction limits for minors, the visitor trial, post-login notices, role reports, play-time
 * reports and exit. Each test sets the shared test server's rule switches first and then calls
 * start(), so init sees them. It then signs a fresh account in through TestEnv.signIn and watches
 * the dialogs on DialogManager's stack. The game's side is modelled by cpUser, which the login
 * callback sets, and by events, an ordered log of callback names that some tests compare in full.
 * rulesAccount prepares accounts directly through RetrofitClient.api, so their real-name state and
 * played time are in place before the UI sees them.
 */
package com.belnotra.sysdk

import android.app.Activity
import android.os.Process
import com.belnotra.sysdk.TestEnv.awaitDialog
import com.belnotra.sysdk.TestEnv.click
import com.belnotra.sysdk.TestEnv.server
import com.belnotra.sysdk.TestEnv.text
import com.belnotra.sysdk.TestEnv.type
import com.belnotra.sysdk.TestEnv.waitUntil
import com.belnotra.sysdk.callback.ExitGameCallback
import com.belnotra.sysdk.callback.LoginCallback
import com.belnotra.sysdk.callback.VerifyNameCallback
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.entity.RoleInfo
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.main.BelnoTraGame
import com.belnotra.sysdk.manager.DialogManager
import com.belnotra.sysdk.manager.PlayGameTimingManager
import com.belnotra.sysdk.manager.TryPlayManager
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.MWBackGameEntryActivity
import com.belnotra.sysdk.ui.login.CustomNoticeDialog
import com.belnotra.sysdk.ui.login.ExitGameDialog
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.ui.pay.PayDialogActivity
import com.belnotra.sysdk.ui.real_name.AntiAddictionNoticeDialog
import com.belnotra.sysdk.ui.real_name.CommonAntiAddictionDialog
import com.belnotra.sysdk.ui.user.NoticeDialog
import com.belnotra.sysdk.widget.CommonDialog2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/**
 * Every account rulesAccount creates gets this password, and signIn and the stale-token call in
 * the exit test reuse it, so no test tracks a password per account.
 */
internal const val RULES_PWD = "pass123"

/** A new account on the stand-in; [age] > 0 verifies it (that age), [reports] adds 5-minute play reports. Call after init. */
internal fun rulesAccount(age: Int = 0, reports: Int = 0): String {
    // nanoTime keeps names distinct across tests, which all share one server for the whole sandbox
    // and keep its accounts.
    val name = "r" + System.nanoTime()
    server.addAccount(name, RULES_PWD)
    // Logs in over the API to get the uid, token and sub-account list; the !! makes a refused
    // login fail the test here rather than later.
    val u = RetrofitClient.api.login(name, RULES_PWD, "").execute().body()!!.data!!
    val year = Calendar.getInstance().get(Calendar.YEAR) - age
    // Verifies the first sub-account's owner with an empty sign; the card carries year, the
    // current year minus age, so age 12 gives a year twelve back, while age 0 skips verification.
    if (age > 0) RetrofitClient.api.realName("张三", "110101${year}01010011", "", u.list[0].app_uid, u.uid).execute()
    // Each call is one play report for the first sub-account: reports = 18 puts 90 minutes on the
    // account, reports = 12 an hour.
    repeat(reports) { RetrofitClient.api.onlineDuration("", u.uid, u.list[0].app_uid, u.token).execute() }
    return name
}

/** Real-name, anti-addiction, try-play, notices, role info, play-time reports and exit (J17-J20, J47-J51). */
@RunWith(RobolectricTestRunner::class)
class RulesJobsTest {
    private lateinit var activity: Activity
    /**
     * Ordered log of what the game was told (init, exit, cancel, verified, verifyFailed); some
     * tests assert the exact list, so both order and count matter.
     */
    private val events = mutableListOf<String>()
    /**
     * Only onLoginSuccess sets this, so it stays null while the rules hold the player back, and
     * tests use that to tell a refused login.
     */
    private var cpUser: UserInfo? = null
    /**
     * Card number with a year 30 back from now; verify() uses it by default, so a verification
     * done through it is an adult's.
     */
    private val card = "110101${Calendar.getInstance().get(Calendar.YEAR) - 30}01010011"

    /**
     * JUnit runs this after every test, including failed ones.
     */
    @After
    fun settle() = TestEnv.settle()

    @Before
    fun setUp() {
        // reset must run before the activity and any SDK call, since it clears the dialog stack,
        // the signed-in user and the server switches that the test then sets.
        TestEnv.reset()
        // A plain Activity taken through setup() to the resumed state is the game screen the SDK
        // shows its dialogs over.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Inits the SDK (after a test's rule switches, which init reads) and registers the game's exit callback. */
    private fun start() {
        TestEnv.initSdk(activity)
        // Logged only once init has finished, so init is always the first event.
        events += "init"
        // The exit tests rely on this callback; one of them clears it to reach the SDK's own
        // fallback.
        BelnoTraGame.registerExitGameCallback(ExitGameCallback { events += "exit" })
    }

    /**
     * The game's login callback; onLoginCancel is logged so the closed-service test can check that
     * the login was given up.
     */
    private val loginCb = object : LoginCallback {
        override fun onLoginSuccess(userInfo: UserInfo) { cpUser = userInfo }
        override fun onLoginCancel() { events += "cancel" }
    }

    /** The game's login: [name] signs in and picks its first sub-account; the rules may still refuse it. */
    private fun signIn(name: String) = TestEnv.signIn(activity, name, RULES_PWD, loginCb, awaitSub = false)

    /**
     * By default this makes a fresh unverified account with no play time, then waits until the
     * game is handed a user, failing after TestEnv's 10 s.
     */
    private fun login(name: String = rulesAccount()) {
        signIn(name)
        waitUntil { cpUser != null }
    }

    /** A dialog shown somewhere in the stack (the post-login notice may be above it). */
    private fun <T : BaseDialog> shown(cls: Class<T>): T {
        // Searches the whole stack rather than only the top, because the notice shown after login
        // can sit above the wanted dialog; isAdded and !isRemoving skip dialogs being torn down.
        waitUntil { DialogManager.dialogs.any { cls.isInstance(it) && it.isAdded && !it.isRemoving } }
        // last picks the newest instance when the class appears more than once.
        return cls.cast(DialogManager.dialogs.last { cls.isInstance(it) })!!
    }

    /**
     * Fills the real-name form and confirms it; pass a malformed id to reach the format check.
     */
    private fun verify(dialog: RealNameDialog, id: String = card) {
        dialog.type("mw_et_name", "张三")
        dialog.type("mw_et_card_id", id)
        dialog.click("mw_tv_confirm")
    }

    /**
     * Logs the outcome of showVerifyNameDialog; the two values passed to onSuccess are ignored
     * here.
     */
    private val verifyCb = object : VerifyNameCallback {
        override fun onSuccess(pass: String?, adult: String?) { events += "verified" }
        override fun onFailed() { events += "verifyFailed" }
    }

    // ---------------------------------------------------------------- J17 real name

    @Test
    fun cpVerifiesNameAndStatusIsKeptOnUser() {
        start()
        login()
        BelnoTraGame.showVerifyNameDialog(activity, verifyCb)
        verify(awaitDialog(RealNameDialog::class.java))
        waitUntil { "verified" in events }
        // The verified status is kept on the SDK's signed-in user, not only reported to the game.
        assertTrue(UserHelper.userInfo!!.isRealName())
        // A successful check also closes the form.
        assertFalse(TestEnv.top() is RealNameDialog)
    }

    @Test
    fun verifyNameRefusedBeforeLoginThenChecksFieldsAndBackFails() {
        start()
        // Before login the call is refused with a toast and opens no dialog, and verifyCb is not
        // called, as the final event list shows.
        BelnoTraGame.showVerifyNameDialog(activity, verifyCb)
        ShadowLooper.idleMainLooper()
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertNull(TestEnv.top())

        login()
        BelnoTraGame.showVerifyNameDialog(activity, verifyCb)
        val d = awaitDialog(RealNameDialog::class.java)
        // Confirming an empty form is caught by the dialog itself, with a toast asking for
        // verification.
        d.click("mw_tv_confirm")
        assertEquals("游戏需实名认证才能进入，请先实名认证", ShadowToast.getTextOfLatestToast())
        Thread.sleep(650) // past the dialog's double-click guard
        // A three-digit id fails the format check, so the user stays unverified.
        verify(d, "123")
        waitUntil { ShadowToast.getTextOfLatestToast() == "身份证号码格式错误" }
        assertTrue(UserHelper.userInfo!!.isNotRealName())
        // Backing out of the unverified form is what calls onFailed, which leaves exactly init
        // then verifyFailed in events.
        d.click("mw_iv_back")
        assertEquals(listOf("init", "verifyFailed"), events)
    }

    @Test
    fun forcedRealNameAtLoginVerifiesThenLogsIn() {
        // Set before start() because init reads the rule switches.
        server.setForceRealName(true)
        start()
        // signIn does not wait for the sub-account here, since this rule stops the login at the
        // real-name form.
        signIn(rulesAccount())
        val d = awaitDialog(RealNameDialog::class.java)
        // When the form is forced at login, its later button returns to login.
        assertEquals("返回登录", d.text("mw_tv_later"))
        verify(d)
        // The game gets its user only after verification.
        waitUntil { cpUser != null }
        assertTrue(UserHelper.userInfo!!.isRealName())
    }

    @Test
    fun forcedRealNameLaterGoesBackToLogin() {
        server.setForceRealName(true)
        start()
        signIn(rulesAccount())
        // Choosing later drops the login: the password screen returns and no user stays signed in.
        awaitDialog(RealNameDialog::class.java).click("mw_tv_later")
        awaitDialog(LoginDialog::class.java)
        assertNull(UserHelper.userInfo)
    }

    @Test
    fun payAsksRealNameThenKeepsStatus() {
        start()
        login()
        // Switched on after login, so the login passes and only the payment meets the rule.
        server.setForceRealName(true)
        val pay = startPay(30)
        // Pressing pay first raises a CommonDialog2 prompt; confirming that prompt opens the
        // real-name form.
        tap(pay, "mw_tv_pay")
        awaitDialog(CommonDialog2::class.java).click("mw_tv_confirm")
        val d = awaitDialog(RealNameDialog::class.java)
        // mFrom records that the form was opened from a payment.
        assertEquals(RealNameDialog.FROM_VISITOR_PAY, d.mFrom)
        verify(d)
        // Waits for both the status on the user and the form leaving the top.
        waitUntil { UserHelper.userInfo!!.isRealName() && TestEnv.top() !is RealNameDialog }
    }

    private fun tap(a: Activity, name: String) {
        // Views are found by resource name through ResourceUtils; idling the looper lets the work
        // the click posts run.
        a.findViewById<android.view.View>(TestEnv.id(a, name))!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun startPay(amount: Int): PayDialogActivity {
        // Order fields for the pay screen; the last argument is null here.
        BelnoTraGame.pay(activity, PayParams().apply {
            origPrice = amount.toFloat(); productNAME = "钻石"; productID = "1"; serverID = "1"; serverNAME = "S1"
            roleID = "9"; roleNAME = "r"; extension = ""
        }, null)
        // Robolectric does not launch started activities, so the pay screen is built from the
        // intent the SDK asked to start.
        val pay = Robolectric.buildActivity(PayDialogActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The test continues only once mLoadSuccess turns true on the pay screen.
        waitUntil { pay.mLoadSuccess }
        // Taps the mw_ll_ali option so that callers only need to press mw_tv_pay.
        tap(pay, "mw_ll_ali")
        return pay
    }

    // ---------------------------------------------------------------- J18 anti-addiction

    @Test
    fun minorTimerLimitShowsAntiAddictionThenExits() {
        server.setUnderAgeMode(true)
        start()
        val name = rulesAccount(age = 12)
        // copy() replaces the entity that init filled in, after start() and before the login reads
        // it.
        Config.initEntity = Config.initEntity!!.copy(under_age_game_duration = 0f) // today's quota already used up
        login(name)
        // shown() is used rather than awaitDialog because the login notice may sit above the
        // anti-addiction dialog.
        val d = shown(CommonAntiAddictionDialog::class.java)
        assertEquals("防沉迷限制", d.text("mw_tv_title"))
        // Confirming ends the game through the exit callback.
        d.click("mw_tv_confirm")
        waitUntil { "exit" in events }
        BelnoTraGame.logout() // the next player's count starts at 0
        // mPlayGameTime is a private static field, hence the reflection and get(null).
        assertEquals(0L, PlayGameTimingManager::class.java.getDeclaredField("mPlayGameTime").apply { isAccessible = true }.get(null))
    }

    @Test
    fun minorOverDailyTimeIsRefusedAndShownTheRules() {
        server.setUnderAgeMode(true)
        start()
        // 18 reports of 5 minutes put 90 minutes on today's count before the login, so the login
        // stops at the anti-addiction dialog and cpUser stays null.
        signIn(rulesAccount(age = 12, reports = 18))
        val d = awaitDialog(CommonAntiAddictionDialog::class.java)
        assertEquals("您今日的游戏时长已用完，请明日再来", d.text("mw_tv_content"))
        assertNull(cpUser)
        // The link opens the rules, whose play-time text must equal duration_limit_note from the
        // init config.
        d.click("mw_tv_to_anti_addiction_notice")
        val notice = awaitDialog(AntiAddictionNoticeDialog::class.java)
        assertEquals(Config.initEntity!!.duration_limit_note, notice.text("mw_tv_play_time_content"))
    }

    @Test
    fun minorOverPayLimitIsShownTheRules() {
        server.setUnderAgeMode(true)
        start()
        login(rulesAccount(age = 12))
        // 68 is above the single-payment limit named in the expected message, so the pay step
        // stops at the anti-addiction dialog.
        val pay = startPay(68)
        tap(pay, "mw_tv_pay")
        val d = awaitDialog(CommonAntiAddictionDialog::class.java)
        assertEquals("未满18周岁用户单次充值不能超过50元", d.text("mw_tv_content"))
        d.click("mw_tv_to_anti_addiction_notice")
        val notice = awaitDialog(AntiAddictionNoticeDialog::class.java)
        // The rules dialog shows recharge_limit_note from the init config.
        assertEquals(Config.initEntity!!.recharge_limit_note, notice.text("mw_tv_pay_content"))
    }

    // ---------------------------------------------------------------- J19 try-play

    /** A visitor without real name: the login asks for it, "later" explains the trial, "got it" plays. */
    private fun visitorLogin() {
        // Visitor mode must be on before start() so that init reads it.
        server.setVisitorMode(true)
        start()
        signIn(rulesAccount())
        // In visitor mode, later on the forced form leads to the trial explanation instead of back
        // to login, and confirming the explanation lets the visitor play.
        awaitDialog(RealNameDialog::class.java).click("mw_tv_later")
        val explain = awaitDialog(CommonDialog2::class.java)
        assertEquals("试玩模式说明", explain.text("mw_tv_title"))
        explain.click("mw_tv_confirm")
        waitUntil { cpUser != null }
    }

    /** The trial's end as its countdown shows it, with one second left (as the login starts it). */
    private fun trialEnd(): CommonDialog2 {
        // Stops the countdown the login started, so that only the one-second countdown below can
        // end the trial.
        TryPlayManager.release()
        TryPlayManager.startTryPlayCountdown(1)
        val end = awaitDialog(CommonDialog2::class.java)
        assertEquals("试玩模式结束", end.text("mw_tv_title"))
        return end
    }

    @Test
    fun visitorPlaysTrialThenVerifiesAtItsEnd() {
        visitorLogin()
        // Sleeping and then idling gives any countdown a chance to fire before the check that no
        // end dialog appeared.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertTrue(DialogManager.dialogs.none { it is CommonDialog2 }) // a fresh visitor has the whole trial left

        // Confirming the end dialog opens the real-name form marked FROM_TRY_PLAY_END.
        trialEnd().click("mw_tv_confirm")
        val d = awaitDialog(RealNameDialog::class.java)
        assertEquals(RealNameDialog.FROM_TRY_PLAY_END, d.mFrom)
        verify(d)
        waitUntil { UserHelper.userInfo!!.isRealName() && TestEnv.top() !is RealNameDialog }
    }

    @Test
    fun visitorVerifiedDuringTrialIsNotStoppedAtItsEnd() {
        visitorLogin()
        BelnoTraGame.showVerifyNameDialog(activity, verifyCb)
        verify(awaitDialog(RealNameDialog::class.java))
        waitUntil { "verified" in events }
        // The same one-second countdown as in trialEnd(), but after verification, so the end
        // dialog must not appear.
        TryPlayManager.release()
        TryPlayManager.startTryPlayCountdown(1)
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertTrue(DialogManager.dialogs.none { it is CommonDialog2 })
    }

    @Test
    fun trialEndExitReportsOfflineAndServerEndsUsedTrial() {
        visitorLogin()
        // Cancel on the end dialog exits the game through the callback.
        trialEnd().click("mw_tv_cancel")
        waitUntil { "exit" in events }

        events.clear()
        // Clears the local login, so that signIn starts from the password screen with a new
        // account.
        UserHelper.logout()
        Constant.IS_AUTO_LOGIN = false
        signIn(rulesAccount(reports = 12)) // an hour of trial already played
        // The server's used-up trial ends this login at once; with events cleared, the only entry
        // is the new exit, with no init or cancel.
        val end = awaitDialog(CommonDialog2::class.java)
        assertEquals("试玩模式结束", end.text("mw_tv_title"))
        end.click("mw_tv_cancel")
        assertEquals(listOf("exit"), events)
    }

    // ---------------------------------------------------------------- J20 notices

    @Test
    fun noticeShownAfterLoginOnlyOnce() {
        start()
        val name = rulesAccount()
        // The account's first login shows the notice; dismissing it clears the top for the second
        // login.
        login(name)
        val notice = awaitDialog(NoticeDialog::class.java)
        assertEquals("欢迎来到BelnoTra", notice.text("mw_tv_notice_title"))
        notice.click("mw_tv_dismiss")

        // cpUser is reset so that login() waits for the second login's callback instead of
        // returning at once.
        cpUser = null
        UserHelper.logout()
        Constant.IS_AUTO_LOGIN = false
        login(name)
        ShadowLooper.idleMainLooper()
        // The same account's second login shows no notice.
        assertFalse(TestEnv.top() is NoticeDialog)
    }

    @Test
    fun serviceNotYetOpenShowsNoticeAndCancelsLogin() {
        start()
        // Closed after start(), so init runs normally and only the login meets the closed service.
        server.setServiceClosed(true)
        signIn(rulesAccount())
        val d = awaitDialog(CustomNoticeDialog::class.java)
        assertEquals("服务器维护中，暂未开放", d.text("mw_tv_content"))
        d.click("mw_tv_dismiss")
        // Dismissing the notice cancels the game's login: onLoginCancel is logged and
        // onLoginSuccess is never called.
        assertTrue("cancel" in events)
        assertNull(cpUser)
    }

    // ---------------------------------------------------------------- J47 role info

    @Test
    fun submitRoleInfoReportsRoleAfterLoginOnly() {
        start()
        val role = RoleInfo().apply { dataType = "1"; serverID = "7"; serverNAME = "S7"; roleID = "42"; roleNAME = "勇者"; roleLevel = "3"; vipLevel = "0"; moneyNum = "5" }
        // Before login the report is refused with the log-in-first toast.
        BelnoTraGame.submitRoleInfo(activity, role)
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())

        login()
        BelnoTraGame.submitRoleInfo(activity, role)
        // Polls the server's stored role until the report lands, since it arrives after the call
        // returns.
        waitUntil { RetrofitClient.api.getRoleInfo().execute().body()!!.data!!.role_name == "勇者" }
        // reset blanks PAY_CENTER_URL, so this checks that it was filled in again from the test
        // server's address during the run.
        assertEquals(server.baseUrl() + "paycenter", com.belnotra.sysdk.common.java.SdkConstants.PAY_CENTER_URL)
    }

    // ---------------------------------------------------------------- J48 play-time reports

    @Test
    fun loginReportsPlayTimeAndLogoutStopsTheReports() {
        start()
        val name = rulesAccount()
        login(name)
        // Login starts the reports, and one report adds 300 to everyday_duration.
        waitUntil { playedToday() == 300 }
        // logout stops the reports, so the second login must start a new one to reach 600.
        BelnoTraGame.logout()
        cpUser = null
        Constant.IS_AUTO_LOGIN = false
        login(name)
        waitUntil { playedToday() == 600 } // a new login starts a new report
    }

    private fun playedToday(): Int {
        // Gives -1 while no user is signed in, a value no test waits for, so waitUntil keeps
        // polling.
        val u = UserHelper.userInfo ?: return -1
        // Reads everyday_duration from the sub-account login reply; needs smallUserInfo, which the
        // sub-account pick sets.
        return RetrofitClient.api.smallUsernameLogin(app_uid = UserHelper.smallUserInfo!!.app_uid, sign = "", uid = u.uid, token = u.token)
            .execute().body()!!.data!!.everyday_duration
    }

    // ---------------------------------------------------------------- J49/J51 exit

    @Test
    fun exitGameReportsOfflineThenTellsTheGame() {
        start()
        login()
        // Choosing exit in the dialog calls the game's callback and closes the dialog.
        BelnoTraGame.exitGame(activity)
        awaitDialog(ExitGameDialog::class.java).click("mw_tv_exit_game")
        waitUntil { "exit" in events }
        assertFalse(TestEnv.top() is ExitGameDialog)
    }

    @Test
    fun exitGameStillExitsWhenTheOfflineReportFails() {
        start()
        login()
        RetrofitClient.api.login(UserHelper.userInfo!!.username, RULES_PWD, "").execute() // signed in elsewhere: token stale
        // Exit still reaches the game although the session token is out of date.
        BelnoTraGame.exitGame(activity)
        awaitDialog(ExitGameDialog::class.java).click("mw_tv_exit_game")
        waitUntil { "exit" in events }
    }

    @Test
    fun exitGameCancelStaysAndWithoutCallbackEndsTheProcess() {
        start()
        // The exit dialog needs no login; cancel closes it and tells the game nothing.
        BelnoTraGame.exitGame(activity)
        awaitDialog(ExitGameDialog::class.java).click("mw_tv_cancel")
        assertNull(TestEnv.top())
        assertFalse("exit" in events)

        // With no exit callback, the SDK finishes the activity and kills the process, which
        // ShadowProcess records instead of ending the test run.
        com.belnotra.sysdk.callback.CallbackManager.instance.exitGameCallback = null
        BelnoTraGame.exitGame(activity)
        awaitDialog(ExitGameDialog::class.java).click("mw_tv_exit_game")
        assertTrue(activity.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun backToGameEntryFinishes() {
        // create() alone is enough, since the activity finishes itself while being created.
        assertTrue(Robolectric.buildActivity(MWBackGameEntryActivity::class.java).create().get().isFinishing)
    }
}
