/*
 * Covers the account flows a player drives through the SDK's login dialogs: helper-app broadcast
 * login, SMS login with setting a password, mobile, username and one-key registration, password
 * recovery, sub-accounts, and logout followed by auto-login. Every test starts at the LoginDialog
 * that setUp opens through BelnoTraGame.login after init, then clicks through the dialogs by view
 * name. SMS codes are read back from the test server with lastSmsCode, and accounts needed up
 * front are made through call(), which runs one API request and waits for it. Results are checked
 * on UserHelper, on the password saved through UserInfoDao, on toasts, on the dialog on top and on
 * the game's cpUser.
 */
package com.belnotra.sysdk.ui.login

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.ListView
import com.belnotra.sysdk.TestEnv
import com.belnotra.sysdk.TestEnv.awaitDialog
import com.belnotra.sysdk.TestEnv.click
import com.belnotra.sysdk.TestEnv.text
import com.belnotra.sysdk.TestEnv.top
import com.belnotra.sysdk.TestEnv.type
import com.belnotra.sysdk.TestEnv.view
import com.belnotra.sysdk.TestEnv.waitUntil
import com.belnotra.sysdk.callback.LoginCallback
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.ext.asyncCall
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.main.BelnoTraGame
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.manager.ReportPlayTimeManager
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.FileUtils
import com.belnotra.sysdk.utils.PreferencesHelper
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import retrofit2.Call
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/** Account jobs: authorised / SMS login, set password, registers, forget password, sub-accounts, isLogin and logout. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private lateinit var activity: Activity
    /**
     * Only onLoginSuccess sets this: it is the game's view of the signed-in sub-account.
     */
    private var cpUser: UserInfo? = null
    private val loginCb = object : LoginCallback {
        override fun onLoginSuccess(userInfo: UserInfo) { cpUser = userInfo }
        override fun onLoginCancel() {}
    }

    @After
    fun settle() = TestEnv.settle()

    @Before
    fun setUp() {
        TestEnv.reset()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Init and then the game's login call, which leaves the LoginDialog that each test begins
        // from.
        TestEnv.initSdk(activity)
        BelnoTraGame.login(activity, loginCb)
    }

    /**
     * "139" plus 8 random digits gives an 11-digit number that is fresh on each run, since all
     * tests share one server.
     */
    private fun newMobile() = "139" + Random.nextInt(10000000, 99999999)
    /**
     * "u" plus 7 digits gives 8 characters, above the 6-character minimum that the register test
     * checks.
     */
    private fun newName() = "u" + Random.nextInt(1000000, 9999999)
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Runs a stand-in call directly (test set-up, not the job under test). */
    private fun <T> call(c: Call<BaseResp<T>>): T? {
        var done = false
        var data: T? = null
        // done is set on both success and error; data stays null on error, so a caller's !! fails
        // the test right there.
        c.asyncCall({ data = it.data; done = true }, { done = true }, {})
        waitUntil { done }
        return data
    }

    private fun registerByMobile(mobile: String, pwd: String) {
        call(RetrofitClient.api.sendSms(mobile, 1, ""))
        // Registers with the code the server recorded for that number.
        call(RetrofitClient.api.mobileRegister(TestEnv.server.lastSmsCode(mobile), mobile, pwd))
    }

    /** Clicks "get code" and types the code the phone received. */
    private fun BaseDialog.fillCode(mobile: String) {
        // Remembers the previous code so the wait below needs a new one, not one left over from
        // registerByMobile.
        val before = TestEnv.server.lastSmsCode(mobile)
        type("mw_et_mobile", mobile)
        click("mw_tv_get_code")
        waitUntil { TestEnv.server.lastSmsCode(mobile).let { it != null && it != before } }
        type("mw_et_code", TestEnv.server.lastSmsCode(mobile))
    }

    private fun openSmsLogin(): VerifyCodeLoginDialog {
        awaitDialog(LoginDialog::class.java).click("mw_tv_to_verify_login")
        // Ticks the dialog's checkbox once on opening.
        return awaitDialog(VerifyCodeLoginDialog::class.java).apply { click("mw_checkbox") }
    }

    private fun smsLoginNewPhone(mobile: String): SetPwdDialog {
        // A phone number never registered gets SetPwdDialog after SMS login.
        openSmsLogin().apply { fillCode(mobile) }.click("mw_btn_login")
        return awaitDialog(SetPwdDialog::class.java)
    }

    /** LoginSuccessDialog closes itself after 2 s and hands on to the sub-account list. */
    private fun awaitSubAccountList(): SmallUsernameDialog {
        awaitDialog(LoginSuccessDialog::class.java)
        // Advances the clock past the close delay.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        return awaitDialog(SmallUsernameDialog::class.java)
    }

    private fun passwordLogin(name: String, pwd: String): SmallUsernameDialog {
        awaitDialog(LoginDialog::class.java).apply {
            type("mw_et_username", name)
            type("mw_et_pwd", pwd)
            // performClick toggles the box as a tap would.
            view("mw_checkbox").performClick()
        }.click("mw_tv_login")
        return awaitSubAccountList()
    }

    private fun SmallUsernameDialog.listView() = view("mw_listView") as ListView

    private fun SmallUsernameDialog.pick(position: Int) {
        val lv = listView()
        // Builds the row from the adapter, so no layout pass or populateItems is needed, then
        // clicks it.
        lv.performItemClick(lv.adapter.getView(position, null, lv), position, 0)
    }

    /**
     * Reads the stored password for name and closes the database afterwards; gives null when no
     * row matches.
     */
    private fun savedPwd(name: String) =
        UserInfoDao(activity).run { userInfoList.firstOrNull { it.username == name }?.pwd.also { closeDataBase() } }
    /**
     * A null anywhere along the chain counts as not shown.
     */
    private fun floatBallShown() = FloatViewManager.getInstance().floatView?.mFloatLayout?.isAttachedToWindow == true
    /**
     * A non-null value in the private static mTimer means play-time reports are running.
     */
    private fun playTimeReporting() = ReportPlayTimeManager::class.java.getDeclaredField("mTimer")
        .apply { isAccessible = true }.get(null) != null

    // ---------------------------------------------------------------- job 6: authorised login (helper app)

    @Test
    fun helperAppBroadcastLogsInWithItsToken() {
        val name = newName()
        val uid = TestEnv.server.addAccount(name, "secret1")
        // Logging in over the API first gives the token the helper app would pass.
        val token = call(RetrofitClient.api.login(name, "secret1", ""))!!.token
        awaitDialog(LoginDialog::class.java)
        // The broadcast carries the token and sdk_user_id extras that LoginDialog reads.
        activity.sendBroadcast(Intent(LoginDialog.AUTH_LOGIN_ACTION).putExtra("token", token).putExtra("sdk_user_id", uid))
        awaitSubAccountList()
        assertEquals(uid, UserHelper.userInfo!!.uid)
        // A successful authorised login keeps the token and user id in preferences.
        assertEquals(token, PreferencesHelper.getAuthLoginToken())
        assertEquals(uid, PreferencesHelper.getAuthLoginUserId())
    }

    @Test
    fun helperAppBroadcastWithoutOrWithStaleTokenDoesNotLogIn() {
        val name = newName()
        val uid = TestEnv.server.addAccount(name, "secret1")
        // The second login makes the first token stale.
        val stale = call(RetrofitClient.api.login(name, "secret1", ""))!!.token
        call(RetrofitClient.api.login(name, "secret1", ""))
        awaitDialog(LoginDialog::class.java)
        // Without a token the broadcast fails with a toast.
        activity.sendBroadcast(Intent(LoginDialog.AUTH_LOGIN_ACTION).putExtra("sdk_user_id", uid))
        waitUntil { toast() == "授权失败请稍后再试" }
        // A stale token is refused as well: nobody is signed in and the login screen stays on top.
        activity.sendBroadcast(Intent(LoginDialog.AUTH_LOGIN_ACTION).putExtra("token", stale).putExtra("sdk_user_id", uid))
        waitUntil { toast() == "登录已失效，请重新登录" }
        assertNull(UserHelper.userInfo)
        assertTrue(top() is LoginDialog)
    }

    // ---------------------------------------------------------------- job 7: SMS login, set password

    @Test
    fun verifyCodeLoginThenSetPassword() {
        val mobile = newMobile()
        val set = smsLoginNewPhone(mobile)
        // After SMS login the user is already signed in and named after the phone number, before
        // any password is set.
        assertEquals(mobile, UserHelper.userInfo!!.username)
        set.type("mw_et_pwd", "newpass1")
        set.type("mw_et_confirm_pwd", "newpass1")
        // Confirming saves the password locally and moves on to the sub-account list.
        set.click("mw_tv_ok")
        awaitDialog(SmallUsernameDialog::class.java)
        assertEquals("设置密码成功", toast())
        assertEquals("newpass1", savedPwd(mobile))
    }

    @Test
    fun verifyCodeLoginChecksPhoneCountsDownAndShowsWrongCode() {
        val mobile = newMobile()
        val d = openSmsLogin()
        // Seven digits are rejected locally with a toast before anything is sent.
        d.type("mw_et_mobile", "1391234")
        d.click("mw_tv_get_code")
        assertEquals("请输入正确的手机号", toast())
        Thread.sleep(610) // clickListener ignores a second click within 600 ms
        d.fillCode(mobile)
        val getCode = d.view("mw_tv_get_code")
        // After sending, the button is disabled and shows the resend countdown.
        waitUntil { !getCode.isEnabled }
        assertTrue(d.text("mw_tv_get_code").startsWith("重新发送("))
        // 61 s of clock takes the countdown past its end, which re-enables the button with its
        // first label.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertTrue(getCode.isEnabled)
        assertEquals("获取验证码", d.text("mw_tv_get_code"))
        // The server refuses a wrong code; the player stays on the SMS screen, signed out.
        d.type("mw_et_code", "000000")
        d.click("mw_btn_login")
        waitUntil { toast() == "验证码错误" }
        assertNull(UserHelper.userInfo)
        assertTrue(top() is VerifyCodeLoginDialog)
    }

    @Test
    fun verifyCodeLoginOfAccountWithPasswordSkipsSetPassword() {
        val mobile = newMobile()
        // Registered with a password, so SMS login skips SetPwdDialog and goes straight to the
        // sub-accounts.
        registerByMobile(mobile, "secret1")
        openSmsLogin().apply { fillCode(mobile) }.click("mw_btn_login")
        awaitSubAccountList()
        assertEquals(mobile, UserHelper.userInfo!!.mobile)
    }

    @Test
    fun setPasswordRefusesMismatchAndLaterGoesOnToSubAccounts() {
        val set = smsLoginNewPhone(newMobile())
        set.type("mw_et_pwd", "newpass1")
        set.type("mw_et_confirm_pwd", "newpass2")
        set.click("mw_tv_ok")
        // The mismatch is caught locally and the dialog stays.
        assertEquals("两次输入密码不一致", toast())
        assertTrue(top() is SetPwdDialog)
        // Later skips setting a password but still reaches the sub-account list.
        set.click("mw_tv_later")
        awaitDialog(SmallUsernameDialog::class.java)
    }

    // ---------------------------------------------------------------- job 8: registers

    @Test
    fun mobileRegisterLogsInTheNewAccount() {
        val mobile = newMobile()
        awaitDialog(LoginDialog::class.java).click("mw_tv_to_register")
        val reg = awaitDialog(MobileRegisterDialog::class.java)
        reg.fillCode(mobile)
        reg.type("mw_et_pwd", "secret1")
        reg.click("mw_checkbox")
        reg.click("mw_tv_login")
        awaitSubAccountList()
        // Mobile registration names the account after the phone number and saves the chosen
        // password.
        assertEquals(mobile, UserHelper.userInfo!!.username)
        assertEquals("secret1", savedPwd(mobile))
    }

    @Test
    fun usernameRegisterLogsInTheNewAccount() {
        val name = newName()
        awaitDialog(LoginDialog::class.java).click("mw_tv_to_register")
        awaitDialog(MobileRegisterDialog::class.java).click("mw_tv_to_username_register")
        val reg = awaitDialog(UsernameRegisterDialog::class.java)
        reg.type("mw_et_username", name)
        reg.type("mw_et_pwd", "secret1")
        reg.click("mw_checkbox")
        reg.click("mw_tv_register")
        awaitSubAccountList()
        assertEquals(name, UserHelper.userInfo!!.username)
        assertEquals("secret1", savedPwd(name))
    }

    @Test
    fun registersRefuseTakenPhoneShortOrTakenUsername() {
        val mobile = newMobile()
        // The phone number is registered first, so mobile registration refuses to send it a code,
        // and as a username it is already taken.
        registerByMobile(mobile, "secret1")
        awaitDialog(LoginDialog::class.java).click("mw_tv_to_register")
        val mob = awaitDialog(MobileRegisterDialog::class.java)
        mob.type("mw_et_mobile", mobile)
        mob.click("mw_tv_get_code")
        waitUntil { toast() == "该手机号已注册" }
        mob.click("mw_tv_to_username_register")
        val reg = awaitDialog(UsernameRegisterDialog::class.java).apply { click("mw_checkbox") }
        // Three characters is below the 6-character minimum and is refused locally.
        reg.type("mw_et_username", "abc")
        reg.type("mw_et_pwd", "secret1")
        reg.click("mw_tv_register")
        assertEquals("用户名长度不能小于6位", toast())
        // Retries with the phone number, which the earlier registration took as a username.
        reg.type("mw_et_username", mobile)
        Thread.sleep(610) // clickListener ignores a second click within 600 ms
        reg.click("mw_tv_register")
        waitUntil { toast() == "该用户名已被注册" }
        assertNull(UserHelper.userInfo)
    }

    @Test
    fun oneKeyRegisterShowsAndCopiesTheNewAccount() {
        awaitDialog(LoginDialog::class.java).click("mw_tv_to_register")
        awaitDialog(MobileRegisterDialog::class.java).click("mw_tv_to_username_register")
        awaitDialog(UsernameRegisterDialog::class.java).click("mw_tv_to_one_key_register")
        val one = awaitDialog(OneKeyRegisterDialog::class.java)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the credentials screenshot runs after 300 ms
        val name = one.text("mw_tv_username")
        val pwd = one.text("mw_tv_pwd")
        // One-key registration signs in at once with generated credentials and saves them locally.
        assertEquals(name, UserHelper.userInfo!!.username)
        assertEquals(pwd, savedPwd(name))
        // Exactly one screenshot of the credentials is written.
        assertEquals(1, File(FileUtils.getScreenCapturePath(activity)).list()!!.size)
        one.click("mw_copy_account")
        // The copied text holds both the username and the password.
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text.toString()
        assertTrue(clip.contains(name) && clip.contains(pwd))
        one.click("mw_tv_to_game")
        // Going on without ticking the box is refused with the agreement toast.
        assertEquals("请先阅读并同意用户协议及隐私协议", toast())
        one.click("mw_checkbox")
        Thread.sleep(610) // clickListener ignores a second click within 600 ms
        one.click("mw_tv_to_game")
        awaitDialog(SmallUsernameDialog::class.java)
    }

    // ---------------------------------------------------------------- job 9: forget password

    @Test
    fun forgetPasswordThenLoginWithTheNewOne() {
        val mobile = newMobile()
        registerByMobile(mobile, "oldpass1")
        awaitDialog(LoginDialog::class.java).click("mw_tv_find_pwd")
        val f = awaitDialog(ForgetPwdDialog::class.java)
        f.fillCode(mobile)
        f.type("mw_et_pwd", "newpass1")
        // The new password replaces the old one on the server, as the password login that follows
        // shows.
        f.click("mw_tv_ok")
        waitUntil { toast() == "密码找回成功" }
        passwordLogin(mobile, "newpass1")
        assertEquals(mobile, UserHelper.userInfo!!.username)
    }

    @Test
    fun forgetPasswordRefusesUnregisteredPhone() {
        awaitDialog(LoginDialog::class.java).click("mw_tv_find_pwd")
        val f = awaitDialog(ForgetPwdDialog::class.java)
        f.type("mw_et_mobile", newMobile())
        f.click("mw_tv_get_code")
        waitUntil { toast() == "该手机号未注册" }
        // A refused phone number leaves the button enabled, so no countdown has started.
        assertTrue(f.view("mw_tv_get_code").isEnabled)
    }

    // ---------------------------------------------------------------- job 10: sub-accounts

    @Test
    fun subAccountLoginHandsTheGameItsUser() {
        val name = newName()
        TestEnv.server.addAccount(name, "secret1")
        val list = passwordLogin(name, "secret1")
        // A new account has exactly one sub-account.
        assertEquals(1, list.listView().adapter.count)
        val small = UserHelper.userInfo!!.list[0]
        list.pick(0)
        waitUntil { cpUser != null }
        // The game's user id is the sub-account's app_uid, while the token is the main account's.
        assertEquals(small.app_uid, cpUser!!.uid)
        assertEquals(UserHelper.userInfo!!.token, cpUser!!.token)
        // Picking the sub-account also shows the float ball and starts the play-time reports.
        assertTrue(floatBallShown())
        assertTrue(playTimeReporting())
    }

    @Test
    fun addedSubAccountIsListed() {
        val name = newName()
        TestEnv.server.addAccount(name, "secret1")
        val list = passwordLogin(name, "secret1")
        list.click("mw_tv_add_small_username")
        val add = awaitDialog(AddSmallUsernameDialog::class.java)
        add.click("mw_tv_confirm")
        // An empty name is refused locally.
        assertEquals("请输入小号名称", toast())
        add.type("mw_et_small_username", "第二号")
        Thread.sleep(610) // clickListener ignores a second click within 600 ms
        add.click("mw_tv_confirm")
        // The list refreshes, with the new sub-account second.
        waitUntil { list.listView().adapter.count == 2 }
        assertEquals("第二号", (list.listView().adapter.getItem(1) as com.belnotra.sysdk.entity.SmallUsername).nick_name)
    }

    @Test
    fun subAccountLoginErrorsLeadToNoticeRealNameOrLogin() {
        val name = newName()
        TestEnv.server.addAccount(name, "secret1")
        passwordLogin(name, "secret1")
        // With the service closed, picking the sub-account shows a notice.
        TestEnv.server.setServiceClosed(true)
        awaitDialog(SmallUsernameDialog::class.java).pick(0)
        awaitDialog(CustomNoticeDialog::class.java)
        TestEnv.server.setServiceClosed(false)
        TestEnv.server.setForceRealName(true)
        // Reopens the sub-account list directly for the next case.
        com.belnotra.sysdk.utils.DialogUtils.showSmallUsernameDialog(activity)
        awaitDialog(SmallUsernameDialog::class.java).pick(0)
        // With real name forced, the pick opens the real-name form.
        awaitDialog(RealNameDialog::class.java)
        TestEnv.server.setForceRealName(false)
        call(RetrofitClient.api.login(name, "secret1", "")) // signed in elsewhere: this token is out of date
        com.belnotra.sysdk.utils.DialogUtils.showSmallUsernameDialog(activity)
        awaitDialog(SmallUsernameDialog::class.java).pick(0)
        // A stale token sends the player back to login, clearing the user without the game ever
        // getting one.
        awaitDialog(LoginDialog::class.java)
        assertNull(UserHelper.userInfo)
        assertNull(cpUser)
    }

    // ---------------------------------------------------------------- job 11: isLogin, logout, login again

    @Test
    fun isLoginLogoutAndLoginAgain() {
        var switched = 0
        // Counts switch-account callbacks; logout must fire it exactly once.
        BelnoTraGame.registerSwitchAccountCallback { switched++ }
        val name = newName()
        TestEnv.server.addAccount(name, "secret1")
        assertFalse(BelnoTraGame.isLogin())
        passwordLogin(name, "secret1").pick(0)
        waitUntil { cpUser != null }
        assertTrue(BelnoTraGame.isLogin())
        // logout clears the login, hides the float ball, stops the reports and fires the switch
        // callback once.
        BelnoTraGame.logout()
        assertFalse(BelnoTraGame.isLogin())
        assertFalse(floatBallShown())
        assertFalse(playTimeReporting())
        assertEquals(1, switched)
        cpUser = null
        // Auto-login is still on from reset, so logging in again shows AutoLoginDialog for the
        // saved account instead of the password screen.
        BelnoTraGame.login(activity, loginCb)
        awaitDialog(AutoLoginDialog::class.java)
        // Each poll moves the clock 200 ms, so the 3 s pass within about 15 polls.
        waitUntil { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); UserHelper.userInfo != null } // shown >= 3 s
        awaitSubAccountList().pick(0)
        waitUntil { cpUser != null }
        assertTrue(BelnoTraGame.isLogin())
        assertTrue(floatBallShown())
    }

    @Test
    fun switchAccountFromSubAccountListLogsOut() {
        var switched = 0
        BelnoTraGame.registerSwitchAccountCallback { switched++ }
        val name = newName()
        TestEnv.server.addAccount(name, "secret1")
        // Switch account asks for confirmation in a CommonDialog first.
        passwordLogin(name, "secret1").click("mw_switch_account")
        awaitDialog(com.belnotra.sysdk.widget.CommonDialog::class.java).click("mw_tv_confirm")
        // Confirming signs the user out, fires the switch callback once and leaves no SDK dialog.
        assertNull(UserHelper.userInfo)
        assertEquals(1, switched)
        assertTrue(top() == null)
    }
}
