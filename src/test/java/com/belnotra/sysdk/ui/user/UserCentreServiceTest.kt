/*
 * Covers the customer-service, FAQ and plat-coin recharge dialogs, driving them as a user would
 * under Robolectric. Recharge tests share two extensions: loaded waits for the pay content, and
 * payAndAwaitThePayPage taps pay and checks that the in-dialog WebView loaded the cashier page for
 * the server's last order. A completed payment is simulated by marking that order paid on the
 * server. The test then either calls the page's JavaScript bridge or pauses and resumes the game
 * activity, and checks the balance afterwards.
 */
package com.belnotra.sysdk.ui.user

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.TestEnv
import com.belnotra.sysdk.TestEnv.awaitDialog
import com.belnotra.sysdk.TestEnv.click
import com.belnotra.sysdk.TestEnv.text
import com.belnotra.sysdk.TestEnv.type
import com.belnotra.sysdk.TestEnv.view
import com.belnotra.sysdk.TestEnv.waitUntil
import com.belnotra.sysdk.entity.RoleInfo
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.main.BelnoTraGame
import com.belnotra.sysdk.ui.login.KfDialog
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.widget.CommonDialog2
import com.belnotra.sysdk.widget.PlatCoinAmountSelectView
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Customer service, FAQ and plat-coin recharge. */
@RunWith(RobolectricTestRunner::class)
class UserCentreServiceTest {
    @After
    fun settle() = TestEnv.settle()

    @Before
    fun setUp() = TestEnv.reset()

    /**
     * Returns the dialog itself so it can be chained after fromFloatHome. It blocks until the pay
     * content is visible, because no field is read before that.
     */
    private fun PlatCoinRechargeDialog.loaded() = apply { waitUntil { view("mw_ll_pay_content").visibility == View.VISIBLE } }

    /**
     * Call it only after a channel and an amount are chosen. The order id is the server's last
     * created order, so the pay tap must create exactly one order; the id is returned for
     * markPaid.
     */
    private fun PlatCoinRechargeDialog.payAndAwaitThePayPage(): String {
        click("mw_tv_pay")
        waitUntil { view("mw_fl_webview_content").visibility == View.VISIBLE }
        val order = TestEnv.server.lastOrderId()
        assertEquals(TestEnv.server.baseUrl() + "cashier?order=" + order, shadowOf(view("mw_webView") as WebView).lastLoadedUrl)
        return order
    }

    @Test
    fun customerServiceShowsItsChannelsAndCopiesTheSubmittedRole() {
        val activity = signIn("uc_kf01")
        BelnoTraGame.submitRoleInfo(activity, RoleInfo().apply { serverID = "1"; serverNAME = "S1 新服"; roleID = "r9"; roleNAME = "剑客"; dataType = "1" })
        // Submitting the role is asynchronous. Polling getRoleInfo until the name reads back
        // ensures the server holds the role before the dialog copies it.
        waitUntil { RetrofitClient.api.getRoleInfo().execute().body()?.data?.role_name == "剑客" }
        val kf = fromFloatHome(activity, "mw_tv_kf", KfDialog::class.java)
        // The channel lines load after the dialog opens, so the test waits on the QQ line before
        // asserting the other three.
        waitUntil { kf.text("mw_tv_qq") == "客服QQ：800000000" }
        assertEquals(listOf("客服微信：belnotra_kf", "客服电话：400-000-0000", "9:00-18:00"),
            listOf("mw_tv_wechat", "mw_tv_mobile", "mw_tv_work_time").map { kf.text(it) })

        kf.click("mw_tv_copy_role_info")
        waitUntil { clipboard(activity).contains("剑客") }
        // The copied text is built from the game name, the account and the role submitted above,
        // one field per line, ending with a newline.
        assertEquals("您好，我玩的游戏是《BelnoTra》\n账号：uc_kf01\n区服：S1 新服\n角色名：剑客\n角色id：r9\n", clipboard(activity))

        // WeChat copies the bare id, QQ starts an mqqwpa chat URI, and mobile opens the dialer
        // with ACTION_DIAL rather than placing a call.
        kf.click("mw_tv_kf_wechat")
        assertEquals("belnotra_kf", clipboard(activity))
        kf.click("mw_tv_kf_qq")
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000000", shadowOf(activity).nextStartedActivity.dataString)
        kf.click("mw_tv_kf_mobile")
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:400-000-0000", dial.action to dial.dataString)
    }

    @Test
    fun faqAnswersTheQuestionTapped() {
        val dialog = fromFloatHome(signIn("uc_faq01"), "mw_tv_feedback", QuestionDialog::class.java)
        val chips = dialog.view("mw_ll_content") as LinearLayout
        waitUntil { chips.childCount == 2 }
        assertEquals("忘记密码怎么办？", (chips.getChildAt(0) as TextView).text)
        // Each question is a chip. Tapping the second one adds the question to the chat list, then
        // a row carrying the question name and its answer.
        chips.getChildAt(1).performClick()
        val r = rows(dialog.view("mw_listView") as ListView) // the question asked, then its answer
        assertEquals(listOf("充值未到账怎么办？", "充值未到账怎么办？", "请稍候刷新，若长时间未到账请联系客服并提供订单号。"),
            listOf(r[0].txt("mw_tv_msg"), r[1].txt("mw_qu_name"), r[1].txt("mw_tv_msg")))
    }

    @Test
    fun platCoinsBoughtFromTheFloatHomeShowInItsBalance() {
        val activity = signIn("uc_coin01")
        val recharge = fromFloatHome(activity, "mw_tv_to_recharge_coin", PlatCoinRechargeDialog::class.java).loaded()
        // Six preset amounts, mw_as_0 to mw_as_5. Index 1 is 30, shown below as ¥30元.
        assertEquals(listOf("6", "30", "68", "128", "328", "648"),
            (0..5).map { (recharge.view("mw_as_$it") as PlatCoinAmountSelectView).mTvAmount.text.toString() })
        recharge.click("mw_as_1")
        assertEquals("¥30元", recharge.text("mw_tv_need_pay_amount"))
        recharge.click("mw_ll_ali")
        val order = recharge.payAndAwaitThePayPage()

        TestEnv.server.markPaid(order)
        val page = shadowOf(recharge.view("mw_webView") as WebView).getJavascriptInterface("Android")
        (page as PlatCoinRechargeDialog.JSInterface).closePlatformPay(true, order)
        val home = awaitDialog(FloatHomeDialog::class.java)
        waitUntil { home.text("mw_tv_platform_money") == "30" }
    }

    @Test
    fun aTypedAmountIsPaidAndTheBalanceRefreshesOnReturn() {
        signIn("uc_coin02")
        // fromFloatHome takes the activity held by game here, since the result of signIn is not
        // kept.
        val recharge = fromFloatHome(game.get(), "mw_tv_to_recharge_coin", PlatCoinRechargeDialog::class.java).loaded()
        recharge.type("mw_et_amount", "50")
        assertEquals("¥50元", recharge.text("mw_tv_need_pay_amount"))
        recharge.click("mw_ll_wechat_qr")
        TestEnv.server.markPaid(recharge.payAndAwaitThePayPage())
        // Pausing and resuming game stands for coming back from the pay page. The dialog then
        // shows 50 coins, the typed amount.
        game.pause().resume()
        waitUntil { recharge.text("mw_tv_plat_coin_num") == "50" }
    }

    @Test
    fun payNeedsWechatAnAmountAndARealNameWhenTheServerAsks() {
        val activity = signIn("uc_coin03")
        val recharge = fromFloatHome(activity, "mw_tv_to_recharge_coin", PlatCoinRechargeDialog::class.java).loaded()
        // Tapping pay before picking mw_ll_ali gives the WeChat install toast.
        recharge.click("mw_tv_pay")
        assertEquals("请安装最新版微信", ShadowToast.getTextOfLatestToast())
        recharge.click("mw_ll_ali")
        Thread.sleep(600)
        recharge.click("mw_tv_pay")
        // Once mw_ll_ali is picked but no amount is, the next tap gives the amount toast instead.
        assertEquals("请选择或者输入要充值的面额", ShadowToast.getTextOfLatestToast())

        // With an amount chosen and the server forcing real name, pay asks through CommonDialog2,
        // and confirming opens RealNameDialog.
        TestEnv.server.setForceRealName(true)
        recharge.click("mw_as_0")
        Thread.sleep(600)
        recharge.click("mw_tv_pay")
        val ask = awaitDialog(CommonDialog2::class.java)
        assertEquals("根据国家规定，充值前请先完成实名认证", ask.text("mw_tv_content"))
        ask.click("mw_tv_confirm")
        awaitDialog(RealNameDialog::class.java)
    }

    @Test
    fun aSaveMoneyCardChosenInTheListIsAddedToTheOrder() {
        val activity = signIn("uc_coin04")
        val init = RetrofitClient.api.payInit("6", "s").execute().body()!!.data // as the pay dialog has it
        // The dialog opens directly with the pay init data rather than from the float home. That
        // data carries the save-money card offer shown in tv_to_smc.
        DialogUtils.showPlatCoinRechargeDialog(activity, initData = init) {}
        val recharge = awaitDialog(PlatCoinRechargeDialog::class.java).loaded()
        assertEquals("每天领1平台币", recharge.text("tv_to_smc"))
        recharge.click("mw_ll_to_smc")
        assertEquals("省钱卡", recharge.text("mw_tv_title"))
        val cards = recharge.view("mw_ll_smc_list") as ListView
        assertEquals(listOf("周卡" to "¥6", "月卡" to "¥30"), rows(cards).map { it.txt("mw_tv_value") to it.txt("mw_tv_money") })

        // Position 1 is the second card, the month card at ¥30.
        cards.performItemClick(null, 1, 1)
        assertEquals("¥30元", recharge.text("mw_tv_smc_pay_amount"))
        recharge.click("mw_tv_smc_select_confirm")
        assertEquals("已选择月卡", recharge.text("tv_save_money"))
        recharge.click("mw_as_0")
        // Preset 6 plus the 30 card is shown as ¥36.0元.
        assertEquals("¥36.0元", recharge.text("mw_tv_need_pay_amount"))
        recharge.click("mw_ll_ali")
        recharge.payAndAwaitThePayPage()
        // The chosen card's id, 2, is still set on the dialog after the order is placed.
        assertEquals("2", recharge.mSelectCardEntity!!.id)
    }
}
