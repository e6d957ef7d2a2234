/*
 * Drives the float ball and the user centre behind it end to end under Robolectric, against the
 * test server that TestEnv exposes. Each test rebuilds the activity after TestEnv.reset and logs
 * in a new sub-account with loginSub. It then opens screens by tapping the ball or by calling
 * DialogUtils.showFloatHomeDialog, and awaits each dialog before clicking views found by resource
 * name. The SMS helpers read the server's last code before and after a send, so a code from an
 * earlier send is never typed. The touch helpers feed raw coordinates straight to the ball's
 * layout and then run the main looper, so posted work finishes before assertions.
 */
package com.belnotra.sysdk.ui.user

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import com.belnotra.sysdk.TestEnv
import com.belnotra.sysdk.TestEnv.awaitDialog
import com.belnotra.sysdk.TestEnv.click
import com.belnotra.sysdk.TestEnv.server
import com.belnotra.sysdk.TestEnv.text
import com.belnotra.sysdk.TestEnv.top
import com.belnotra.sysdk.TestEnv.type
import com.belnotra.sysdk.TestEnv.view
import com.belnotra.sysdk.TestEnv.waitUntil
import com.belnotra.sysdk.callback.LoginCallback
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.main.BelnoTraGame
import com.belnotra.sysdk.manager.DialogManager
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.login.KfDialog
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.ui.login.VerifyCodeDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.CommonDialog2
import com.belnotra.sysdk.widget.PhoneCode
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
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FloatHomeJobsTest {
    /**
     * Rebuilt before every test, so no window or dialog from an earlier test is tied to it.
     */
    private lateinit var activity: Activity

    @After
    fun settle() = TestEnv.settle()

    @Before
    fun setUp() {
        TestEnv.reset()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** init, password login, sub-account login through the SDK's own dialogs; returns the username. */
    private fun loginSub(): String {
        // Keeps at most eight digits of nanoTime after the prefix, so each call registers a name
        // unlikely to exist already. For example, nanoTime 123456789012 gives "fh56789012".
        val name = "fh" + System.nanoTime() % 100000000
        server.addAccount(name, "pass123")
        TestEnv.initSdk(activity)
        TestEnv.signIn(activity, name, "pass123")
        return name
    }

    /** Password login through LoginDialog; waits for its answer. */
    private fun login(name: String, pwd: String) {
        // Cleared before BelnoTraGame.login, after which the helper expects LoginDialog to appear.
        Constant.IS_AUTO_LOGIN = false
        BelnoTraGame.login(activity, object : LoginCallback {
            // Both callbacks are empty because the outcome is read from UserHelper.userInfo or
            // from the latest toast.
            override fun onLoginSuccess(userInfo: UserInfo?) {}
            override fun onLoginCancel() {}
        })
        val login = awaitDialog(LoginDialog::class.java)
        login.type("mw_et_username", name)
        login.type("mw_et_pwd", pwd)
        (login.view("mw_checkbox") as CheckBox).isChecked = true
        // Clearing toasts first means a toast that ends the wait below comes from this login, so
        // callers can read a failed login's message through toast().
        ShadowToast.reset()
        login.click("mw_tv_login")
        // Ends on either outcome, a stored user or any toast, so the helper returns for wrong
        // passwords as well as right ones.
        waitUntil { UserHelper.userInfo != null || ShadowToast.getTextOfLatestToast() != null }
    }

    private fun home(): FloatHomeDialog {
        // Opens the user centre without going through the ball, for tests where the ball itself is
        // not under test.
        DialogUtils.showFloatHomeDialog(activity)
        return awaitDialog(FloatHomeDialog::class.java)
    }

    private fun account(): AccountDialog {
        home().click("mw_tv_to_account")
        return awaitDialog(AccountDialog::class.java)
    }

    /**
     * 10000000 plus the remainder mod 90000000 lies in 10000000..99999999 for a non-negative
     * nanoTime, giving an 11-digit number. For example, nanoTime 123456789012 leaves 66789012,
     * which gives "13976789012".
     */
    private fun mobile() = "139" + (10000000 + System.nanoTime() % 90000000)

    private fun newCode(mobile: String, send: () -> Unit): String {
        // The code is read before sending, so the wait below ends only when the server has stored
        // a different code for this number.
        val before = server.lastSmsCode(mobile)
        send()
        waitUntil { server.lastSmsCode(mobile) != before }
        return server.lastSmsCode(mobile)
    }

    /** Binds [mobile] from the account centre through BindMobileDialog; returns the account centre it goes back to. */
    private fun bindMobile(from: AccountDialog, mobile: String): AccountDialog {
        from.click("mw_ll_bind_mobile")
        val bind = awaitDialog(BindMobileDialog::class.java)
        bind.type("mw_et_mobile", mobile)
        // newCode runs before type, so the get-code click and the wait for the new SMS both happen
        // before the code is typed.
        bind.type("mw_et_code", newCode(mobile) { bind.click("mw_tv_get_code") })
        bind.click("mw_btn_bind")
        // Returns the account centre that appears after binding, which may be a new instance;
        // callers read the updated tips from it.
        return awaitDialog(AccountDialog::class.java)
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Lets the same button take another click (clicks within 600 ms of wall time are dropped). */
    private fun later() = Thread.sleep(650)

    /** Types a code into VerifyCodeDialog's six boxes, one digit at a time. */
    private fun enterCode(verify: BaseDialog, code: String) {
        // Each setText replaces the field with one digit, so PhoneCode receives the code as six
        // separate entries. Idling the looper afterwards runs any work they post.
        val et = (verify.view("mw_phone_code") as PhoneCode).et_code
        code.forEach { et.setText(it.toString()) }
        ShadowLooper.idleMainLooper()
    }

    private fun ball() = FloatViewManager.getInstance().floatView

    /** A finger event on the ball; the ball's window follows the finger, so its local point stays put. */
    private fun touch(action: Int, rawX: Float, rawY: Float) {
        // obtain records x and y as both the raw and the local point. setLocation then moves only
        // the local point to (5, 5), leaving the raw values that the drag logic reads.
        val e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, rawX, rawY, 0)
        e.setLocation(5f, 5f)
        ball().mFloatLayout.dispatchTouchEvent(e)
        // A full second of looper time lets delayed work posted by the touch handler run before
        // the next event or assertion.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    private fun tapBall(): FloatHomeDialog {
        // Down and up at the same point with no move in between, so the ball treats it as a tap.
        touch(MotionEvent.ACTION_DOWN, 20f, 200f)
        touch(MotionEvent.ACTION_UP, 20f, 200f)
        return awaitDialog(FloatHomeDialog::class.java)
    }

    @Test
    fun floatBallShowsRedPointsAndOpensHome() {
        loginSub()
        // Red points load after login, so the test waits for them before reading any mark.
        waitUntil { ball().redPointEntity != null }
        assertTrue(ball().mFloatLayout.isAttachedToWindow)
        // With all three kinds unread, the label names gifts first; the gift test below sees it
        // move on to vouchers once gifts are read.
        assertEquals("新礼包", ball().mTvNewRight.text.toString())
        assertEquals(View.VISIBLE, ball().mTvNewRight.visibility)
        val home = tapBall()
        for (id in listOf("mw_tv_new_gift", "mw_tv_new_voucher", "mw_tv_new_activity")) {
            assertEquals(id, View.VISIBLE, home.view(id).visibility)
        }
    }

    @Test
    fun draggingMovesBallAndSnapsWithoutOpeningHome() {
        loginSub()
        // y is captured because its start depends on layout. x is taken to start at 0, so a move
        // of 40 in raw x should give x = 40.
        val y = ball().layoutParams.y
        touch(MotionEvent.ACTION_DOWN, 20f, 200f)
        touch(MotionEvent.ACTION_MOVE, 60f, 260f)
        assertEquals(40, ball().layoutParams.x)
        // The finger moved from raw y 200 to 260, so the window's y grows by 60.
        assertEquals(y + 60, ball().layoutParams.y)
        touch(MotionEvent.ACTION_UP, 60f, 260f)
        assertEquals(0, ball().layoutParams.x) // left half: back to the left edge
        // a straight sideways drag to the right half
        touch(MotionEvent.ACTION_DOWN, 20f, 260f)
        touch(MotionEvent.ACTION_MOVE, 300f, 260f)
        touch(MotionEvent.ACTION_UP, 300f, 260f)
        // The exact right-edge x depends on the display width, so only a lower bound is checked,
        // together with mIsLeft turning false.
        assertTrue(ball().layoutParams.x > 100)
        assertFalse(ball().mIsLeft)
        // A drag that ends in an up event must not also count as a tap that opens the home screen.
        assertFalse(top() is FloatHomeDialog)
    }

    @Test
    fun openingGiftsClearsTheirRedPointForThisAccountOnly() {
        loginSub()
        waitUntil { ball().redPointEntity != null }
        tapBall().click("mw_tv_gift")
        awaitDialog(GiftListDialog::class.java)
        waitUntil { ball().mTvNewRight.text.toString() == "新代金券" } // next unread kind
        // A freshly opened home screen shows no gift mark once the gift list has been opened.
        assertEquals(View.GONE, home().view("mw_tv_new_gift").visibility)
        BelnoTraGame.logout()
        // toList takes a snapshot first, so the loop is unaffected if dismissing removes entries
        // from DialogManager.dialogs.
        DialogManager.dialogs.toList().forEach { it.dismissAllowingStateLoss() }
        loginSub() // another account on the same ball: its gifts are unread
        waitUntil { ball().mTvNewRight.text.toString() == "新礼包" }
    }

    @Test
    fun everyHomeEntryOpensItsScreen() {
        loginSub()
        // Maps each home entry's view id to the dialog class it must open; mapOf keeps this order,
        // so the entries are tried top to bottom.
        val entries = mapOf(
            "mw_tv_to_account" to AccountDialog::class.java, "mw_ll_cancel_account" to FloatAccountSafeDialog::class.java,
            "mw_tv_gift" to GiftListDialog::class.java, "mw_tv_activity" to ActivityDialog::class.java,
            "mw_tv_kaifu" to KaiFuDialog::class.java, "mw_tv_to_fanli" to FanLiDialog::class.java,
            "mw_tv_earn_plat_coin" to TaskListDialog::class.java,
            "mw_tv_coupon" to FloatVoucherDialog::class.java, "mw_ll_pay_list" to PayListDialog::class.java,
            "mw_tv_to_recharge_coin" to PlatCoinRechargeDialog::class.java, "mw_tv_kf" to KfDialog::class.java,
            "mw_tv_feedback" to QuestionDialog::class.java
        )
        for ((id, cls) in entries) {
            home().click(id)
            awaitDialog(cls)
            // Closing every dialog after each entry means the next home() call and awaitDialog see
            // only the screens opened for that entry.
            DialogManager.dialogs.toList().forEach { it.dismissAllowingStateLoss() }
            ShadowLooper.idleMainLooper()
        }
        // the notice screen closes itself at once when the login already showed every notice
        home().view("mw_tv_notice").performClick()
        // Pending fragment transactions run without idling the main looper, so the check sees the
        // notice screen before any work it posts.
        activity.fragmentManager.executePendingTransactions()
        assertTrue(top() is NoticeDialog)
    }

    @Test
    fun platCoinBalanceShownAndRefreshedAfterRecharge() {
        loginSub()
        val home = tapBall()
        // A new account's platform coin balance starts at "0".
        waitUntil { home.text("mw_tv_platform_money") == "0" }
        home.click("mw_tv_to_recharge_coin")
        val recharge = awaitDialog(PlatCoinRechargeDialog::class.java)
        // The hidden state view marks that the recharge options have loaded, so the clicks below
        // find their targets.
        waitUntil { recharge.view("mw_tv_state").visibility == View.GONE }
        recharge.click("mw_ll_ali")
        recharge.click("mw_as_1")
        // The last order id is read before paying, so the wait ends only once this recharge has
        // created a new order.
        val before = server.lastOrderId()
        recharge.click("mw_tv_pay")
        waitUntil { server.lastOrderId() != before }
        // Paying is completed on the server side. Closing the recharge screen then lets the home
        // screen show the new balance, 30 for this option.
        server.markPaid(server.lastOrderId())
        recharge.dismissAllowingStateLoss()
        waitUntil { home.text("mw_tv_platform_money") == "30" }
    }

    @Test
    fun switchAccountInitsAgainLogsOutAndCallsBack() {
        loginSub()
        waitUntil { ball().redPointEntity != null }
        var switched = false
        BelnoTraGame.registerSwitchAccountCallback { switched = true }
        // Compared by identity below: a different object proves that switching ran init again
        // instead of keeping the old result.
        val initBefore = Config.initEntity
        tapBall().click("mw_tv_switch_account")
        awaitDialog(CommonDialog::class.java).click("mw_tv_confirm")
        waitUntil { switched }
        assertTrue(Config.initEntity !== initBefore)
        // After the switch no user is stored, the ball is off the window and the home screen is
        // closed.
        assertNull(UserHelper.userInfo)
        assertFalse(ball().mFloatLayout.isAttachedToWindow)
        assertFalse(top() is FloatHomeDialog)
    }

    @Test
    fun hideFloatRemovesTheBall() {
        loginSub()
        tapBall().click("mw_tv_hide_float")
        // Checked at once after the click, with no wait, so removing the ball happens within the
        // click.
        assertFalse(ball().mFloatLayout.isAttachedToWindow)
        assertFalse(top() is FloatHomeDialog)
    }

    @Test
    fun speedUpButtonsMoveTheSeekBar() {
        loginSub()
        val home = tapBall()
        assertEquals(View.GONE, home.view("mw_ll_speed_up").visibility) // the stand-in offers no speed-up
        val bar = home.view("mw_seerBar") as SeekBar
        home.click("mw_iv_jiasu")
        home.click("mw_iv_jiasu")
        home.click("mw_iv_jiansu")
        // From a start of 0, two increases and one decrease leave progress at 1.
        assertEquals(1, bar.progress)
        home.click("mw_iv_jiansu")
        home.click("mw_iv_jiansu")
        // Two more decreases from 1 leave progress at 0, not below it.
        assertEquals(0, bar.progress)
    }

    // ---------------------------------------------------------------- account centre and safety

    @Test
    fun modifyPasswordByOldPasswordThenLoginWithNewOne() {
        val name = loginSub()
        account().click("ll_tv_modify_pwd")
        val modify = awaitDialog(ModifyPwdDialog::class.java)
        modify.type("mw_et_old_pwd", "wrong123")
        modify.type("mw_et_pwd", "newpass1")
        modify.type("mw_et_confirm_pwd", "newpass1")
        modify.click("mw_tv_ok")
        // A wrong old password gets a toast from the server, and the screen stays open for another
        // try.
        waitUntil { toast() == "原密码错误" }
        assertTrue(top() is ModifyPwdDialog)
        // Without this pause the second click on the same button would fall inside the 600 ms
        // window and be dropped.
        later()
        // Only the old password is retyped; the new-password fields still hold what was typed
        // above.
        modify.type("mw_et_old_pwd", "pass123")
        modify.click("mw_tv_ok")
        awaitDialog(AccountDialog::class.java)
        assertEquals("修改密码成功", toast())
        BelnoTraGame.logout()
        // After the change the old password is refused with a toast and the new one logs in.
        login(name, "pass123")
        assertEquals("密码错误", toast())
        login(name, "newpass1")
        assertEquals(name, UserHelper.userInfo?.username)
    }

    @Test
    fun modifyPasswordChecksItsInputs() {
        loginSub()
        account().click("ll_tv_modify_pwd")
        val modify = awaitDialog(ModifyPwdDialog::class.java)
        modify.click("mw_tv_ok")
        // No wait is needed here, so the empty old-password check runs on the click itself.
        assertEquals("请输入原密码", toast())
        later()
        modify.type("mw_et_old_pwd", "pass123")
        modify.type("mw_et_pwd", "newpass1")
        modify.type("mw_et_confirm_pwd", "newpass2")
        modify.click("mw_tv_ok")
        // A mismatched confirmation is also rejected on the click, and the dialog stays on top.
        assertEquals("两次输入密码不一致", toast())
        assertTrue(top() is ModifyPwdDialog)
    }

    @Test
    fun modifyPasswordBySmsThenLoginWithNewOne() {
        val name = loginSub()
        val mobile = mobile()
        bindMobile(account(), mobile).click("ll_tv_modify_pwd")
        awaitDialog(ModifyPwdDialog::class.java).click("mw_tv_to_modify_pwd_by_mobile")
        val bySms = awaitDialog(ModifyPwdByMobileDialog::class.java)
        // The tip masks the middle four digits, e.g. "13976789012" becomes "139****9012".
        assertEquals("验证码将发送至" + mobile.take(3) + "****" + mobile.takeLast(4), bySms.text("mw_tv_mobile_tips"))
        bySms.type("mw_et_code", newCode(mobile) { bySms.click("mw_tv_get_code") })
        bySms.type("mw_et_pwd", "smspass1")
        bySms.click("mw_tv_ok")
        awaitDialog(AccountDialog::class.java)
        BelnoTraGame.logout()
        login(name, "smspass1")
        assertEquals(name, UserHelper.userInfo?.username)
    }

    @Test
    fun accountWithoutPasswordGoesStraightToSmsModify() {
        loginSub()
        // Set after login but before the account centre is built, so the centre reads it when it
        // opens.
        Constant.HAS_SET_PWD = false
        val acc = account()
        assertEquals("去设置", acc.text("mw_tv_modify_pwd_tips"))
        acc.click("ll_tv_modify_pwd")
        val bySms = awaitDialog(ModifyPwdByMobileDialog::class.java)
        // Without a password, the SMS screen hides its link back to changing by old password.
        assertEquals(View.GONE, bySms.view("mw_tv_to_modify_pwd").visibility)
    }

    @Test
    fun bindMobileWithWrongCodeStays() {
        loginSub()
        account().click("mw_ll_bind_mobile")
        val bind = awaitDialog(BindMobileDialog::class.java)
        val mobile = mobile()
        bind.type("mw_et_mobile", mobile)
        val code = newCode(mobile) { bind.click("mw_tv_get_code") }
        // Types a code that surely differs from the one sent: 654321 if the real code is 123456,
        // otherwise 123456.
        bind.type("mw_et_code", if (code == "123456") "654321" else "123456")
        bind.click("mw_btn_bind")
        waitUntil { toast() == "验证码错误" }
        assertTrue(top() is BindMobileDialog)
        // A null mobile counts as empty here, so the check passes for either form of "no mobile".
        assertEquals("", UserHelper.userInfo?.mobile ?: "")
    }

    @Test
    fun bindThenChangeMobile() {
        loginSub()
        val acc = account()
        assertEquals("去绑定", acc.text("mw_tv_bind_mobile_tips"))
        val old = mobile()
        val bound = bindMobile(acc, old)
        assertEquals(old.take(3) + "****" + old.takeLast(4), bound.text("mw_tv_bind_mobile_tips"))
        bound.click("mw_ll_bind_mobile")
        // A bound number must first be verified through VerifyCodeDialog before the bind screen
        // lets it be replaced.
        val verify = awaitDialog(VerifyCodeDialog::class.java)
        assertEquals(old.take(3) + "****" + old.takeLast(4), verify.text("mw_tv_mobile"))
        val code = newCode(old) { verify.click("mw_tv_get_code") }
        enterCode(verify, code)
        awaitDialog(BindMobileDialog::class.java)
        val new = mobile()
        // The bind screen is taken from the top of the stack, since it is a new instance opened
        // after verification.
        val bind = top()!!
        bind.type("mw_et_mobile", new)
        bind.type("mw_et_code", newCode(new) { bind.click("mw_tv_get_code") })
        bind.click("mw_btn_bind")
        val after = awaitDialog(AccountDialog::class.java)
        assertEquals(new.take(3) + "****" + new.takeLast(4), after.text("mw_tv_bind_mobile_tips"))
    }

    @Test
    fun unbindThenBackShowsNoMobile() {
        loginSub()
        val old = mobile()
        bindMobile(account(), old).click("mw_ll_bind_mobile")
        val verify = awaitDialog(VerifyCodeDialog::class.java)
        val code = newCode(old) { verify.click("mw_tv_get_code") }
        // A wrong code first shows the error tip; the real code is entered only after that tip is
        // visible.
        enterCode(verify, if (code == "123456") "654321" else "123456")
        waitUntil { verify.view("tv_code_error_tips").visibility == View.VISIBLE }
        enterCode(verify, code)
        awaitDialog(BindMobileDialog::class.java).click("mw_iv_back")
        // Backing out of the bind screen after verifying the old number leaves the account centre
        // showing no bound mobile.
        assertEquals("去绑定", awaitDialog(AccountDialog::class.java).text("mw_tv_bind_mobile_tips"))
    }

    @Test
    fun cancelAccountApplyAndWithdraw() {
        loginSub()
        account().click("mw_ll_cancel_account")
        awaitDialog(FloatAccountSafeDialog::class.java).click("ll_to_cancel_account")
        val cancel = awaitDialog(CancelAccountDialog::class.java)
        // Both conditions are needed: the content must have loaded and the button must offer to
        // apply.
        waitUntil { cancel.view("mw_scrollView").visibility == View.VISIBLE && cancel.text("mw_tv_ok") == "申请注销" }
        cancel.click("mw_tv_ok")
        // Without the ticked checkbox the request is refused on the click, with a toast.
        assertEquals("请勾选协议并知悉注销条款", toast())
        (cancel.view("mw_cb") as CheckBox).isChecked = true
        cancel.click("mw_tv_ok")
        awaitDialog(CommonDialog2::class.java).click("mw_tv_confirm")
        // Once confirmed, the button switches to withdrawing and the countdown appears.
        waitUntil { cancel.text("mw_tv_ok") == "撤销注销" }
        assertEquals(View.VISIBLE, cancel.view("mw_tv_countdown").visibility)
        // the server keeps the request: a new screen shows it
        cancel.click("mw_iv_back")
        // The countdown text is saved when the screen closes and compared after two minutes of
        // looper time.
        val left = cancel.text("mw_tv_countdown")
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES) // the closed screen's countdown has stopped
        assertEquals(left, cancel.text("mw_tv_countdown"))
        // A new cancel screen loads the request that the server kept, so it offers withdrawal at
        // once.
        awaitDialog(AccountDialog::class.java).click("mw_ll_cancel_account")
        awaitDialog(FloatAccountSafeDialog::class.java).click("ll_to_cancel_account")
        val again = awaitDialog(CancelAccountDialog::class.java)
        waitUntil { again.text("mw_tv_ok") == "撤销注销" }
        again.click("mw_tv_ok")
        awaitDialog(CommonDialog2::class.java).click("mw_tv_confirm")
        waitUntil { again.text("mw_tv_ok") == "申请注销" }
    }

    @Test
    fun cancelAccountStatusCanBeReloadedAfterFailingTwice() {
        loginSub()
        val acc = account()
        val u = UserHelper.userInfo!!
        // Copies every field but the fifth, which is set to "expired". With that value the status
        // load fails, twice in a row below.
        UserHelper.userInfo = UserInfo(u.uid, u.username, u.nick_name, u.mobile, "expired", u.game_name, u.list,
            u.set_password, u.real_name_status, u.age)
        acc.click("mw_ll_cancel_account")
        awaitDialog(FloatAccountSafeDialog::class.java).click("ll_to_cancel_account")
        val cancel = awaitDialog(CancelAccountDialog::class.java)
        waitUntil { cancel.text("mw_tv_state") == "加载失败，点击重新加载" }
        cancel.click("mw_tv_state")
        waitUntil { cancel.text("mw_tv_state") == "加载失败，点击重新加载" }
        // Restoring the real user lets the next reload succeed; the state view must still accept
        // clicks after two failures.
        UserHelper.userInfo = u
        assertTrue(cancel.view("mw_tv_state").isEnabled)
        cancel.click("mw_tv_state")
        waitUntil { cancel.view("mw_scrollView").visibility == View.VISIBLE && cancel.text("mw_tv_ok") == "申请注销" }
    }

    @Test
    fun realNameFromAccountCentre() {
        loginSub()
        val acc = account()
        assertEquals("去认证", acc.text("mw_tv_real_name_tips"))
        acc.click("mw_ll_real_name")
        val real = awaitDialog(RealNameDialog::class.java)
        real.type("mw_et_name", "张三")
        real.type("mw_et_card_id", "110101199001011234")
        real.click("mw_tv_confirm")
        // Waits for a new account centre rather than the old one, because the confirmed status is
        // shown on the refreshed instance.
        waitUntil { top() is AccountDialog && top() !== acc }
        assertEquals("已认证", top()!!.text("mw_tv_real_name_tips"))
    }
}
