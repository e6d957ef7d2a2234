/*
 * Exercises the SDK's two pay paths under Robolectric against TestEnv's stub server: the native
 * pay screen (PayDialogActivity, whose WebView shows the cashier) and the H5 pay centre
 * (PayCenterActivity). Tests sign in a fresh account, with the server's pay mode set before init,
 * call BelnoTraGame.pay, and build the pay Activity from the Intent the game Activity was asked to
 * start. Pay outcomes reach payCallback and are appended to results, so assertions check both the
 * order and the text of success, failure and cancel reports. Helpers act for the page: they follow
 * a link through the WebView's client, call the "Android" JavaScript bridge, or fetch a page with
 * OkHttp. They also check that the pay view keeps to the pay server.
 */
package com.belnotra.sysdk.ui.pay

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.TestEnv
import com.belnotra.sysdk.TestEnv.awaitDialog
import com.belnotra.sysdk.TestEnv.click
import com.belnotra.sysdk.TestEnv.text
import com.belnotra.sysdk.TestEnv.view
import com.belnotra.sysdk.TestEnv.waitUntil
import com.belnotra.sysdk.callback.PayCallback
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.main.BelnoTraGame
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.ui.user.PlatCoinRechargeDialog
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.CommonDialog2
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * A file-level counter, so each signIn registers a new name (payer1, payer2, …), including the
 * late signIn in failedPayInitOffersReload.
 */
private var accounts = 0

@RunWith(RobolectricTestRunner::class)
class PayJobsTest {
    /**
     * This is a getter, so it reads TestEnv.server on every use instead of holding the one current
     * when the test class was created.
     */
    private val server get() = TestEnv.server
    /**
     * Each outcome is appended as "success" or "fail:<msg>", so assertions can check the cancel
     * and closePay texts exactly.
     */
    private val results = mutableListOf<String>()
    private val payCallback = object : PayCallback {
        override fun onPaySuccess() { results += "success" }
        override fun onPayFail(msg: String?) { results += "fail:$msg" }
    }
    /**
     * The price of 30 is the base for the other tests' numbers: a 5 voucher leaves 25.0, and a
     * zero plat-coin balance leaves a shortfall of 30.
     */
    private val params = PayParams().apply {
        serverID = "s1"; serverNAME = "一区"; roleID = "r1"; roleNAME = "勇者"
        productID = "p1"; productNAME = "60元宝"; origPrice = 30f; extension = "ext"
    }

    @After
    fun settle() = TestEnv.settle()

    @Before
    fun setUp() = TestEnv.reset()

    /** SDK init; the server tells the pay mode (set before init, which reads it). */
    private fun init(activity: Activity, h5: Boolean) {
        server.setH5PayMode(h5)
        TestEnv.initSdk(activity)
    }

    /** init and login with a new account up to a signed-in sub-account. */
    private fun signIn(h5: Boolean): Activity {
        // The prefix increment makes the first name "payer1".
        val name = "payer" + (++accounts)
        server.addAccount(name, "secret1")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        init(activity, h5)
        TestEnv.signIn(activity, name, "secret1")
        return activity
    }

    /** BelnoTraGame.pay from the game, returns the intent of the pay screen it opens. */
    private fun pay(game: Activity): Intent {
        BelnoTraGame.pay(game, params, payCallback)
        var started: Intent? = null
        // Robolectric's nextStartedActivity removes the Intent it returns, so it is kept in
        // started as soon as it is non-null.
        waitUntil { started = shadowOf(game).nextStartedActivity; started != null }
        return started!!
    }

    @Test
    fun payRoutesToNativeDialogOrH5Centre() {
        val game = signIn(h5 = false)
        val native = pay(game)
        assertEquals(PayDialogActivity::class.java.name, native.component!!.className)
        assertEquals(params.productNAME, (native.getSerializableExtra(PayDialogActivity.KEY_PAY_PARAMS) as PayParams).productNAME)
        assertFalse(TestEnv.top() is PayDialog) // the older dialog form is not what pay opens
        // Re-initialising the same game Activity with H5 mode makes the next pay open
        // PayCenterActivity instead.
        init(game, h5 = true)
        val h5 = pay(game)
        assertEquals(PayCenterActivity::class.java.name, h5.component!!.className)
        assertEquals(server.baseUrl() + "paycenter", SdkConstants.PAY_CENTER_URL) // from aMap
    }

    // ---------------------------------------------------------------- native pay (PayDialogActivity)

    private fun Activity.v(name: String): View = findViewById<View>(TestEnv.id(this, name))!!

    /**
     * Idles the main looper after the click so that work posted by the click handler runs before
     * the next assertion.
     */
    private fun Activity.click(name: String) {
        v(name).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * The shadow of the pay screen's WebView, used to read lastLoadedUrl and the registered
     * JavaScript interface.
     */
    private val PayDialogActivity.web get() = shadowOf(v("mw_webView") as WebView)

    /** Signs in, pays, and opens the native pay screen the SDK asked for, once payInit has answered. */
    private fun openNativePay(): ActivityController<PayDialogActivity> {
        // The Intent from pay carries the PayParams extra into the pay screen. The pay content
        // becomes visible only once the payInit answer has been handled.
        val c = Robolectric.buildActivity(PayDialogActivity::class.java, pay(signIn(h5 = false))).setup()
        waitUntil { c.get().v("mw_ll_pay_content").visibility == View.VISIBLE }
        return c
    }

    /** The game comes back to the front: the pay screen queries the order a second later. */
    private fun backInGame(c: ActivityController<*>) {
        // Pausing and resuming the screen acts as the return to it; idling 1 s lets the delayed
        // order query run.
        c.pause().resume()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /**
     * A plain GET whose body is read as a string; used to see what the server renders for a page
     * URL.
     */
    private fun fetch(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.string()

    /**
     * True when the ImageView's drawable was created from the same resource id as
     * mw_ic_pay_selected.
     */
    private fun checked(a: Activity, name: String) =
        shadowOf((a.v(name) as ImageView).drawable).createdFromResId == ResourceUtils.getDrawableId(a, "mw_ic_pay_selected")

    @Test
    fun nativePayGoesThroughThePayPageAndReportsSuccess() {
        val c = openNativePay()
        val a = c.get()
        a.click("mw_ll_ali")
        a.click("mw_tv_pay")
        // A lambda, because the order exists only after the pay click; it reads the newest order
        // id each time it is called.
        val order = { server.lastOrderId() }
        waitUntil { a.web.lastLoadedUrl == server.baseUrl() + "cashier?order=" + order() }
        // The order is marked paid on the server first, so the query made on return finds it paid
        // and the view moves from cashier to payResult.
        server.markPaid(order())
        backInGame(c)
        waitUntil { a.web.lastLoadedUrl == server.baseUrl() + "payResult?order=" + order() }
        (a.web.getJavascriptInterface("Android") as SdkRepositoryInterface).onPaySucceed() // the result page's script
        assertEquals(listOf("success"), results)
    }

    @Test
    fun nativePayPageKeepsToThePayServer() {
        val a = openNativePay().get()
        a.click("mw_ll_ali")
        a.click("mw_tv_pay")
        val web = a.v("mw_webView") as WebView
        waitUntil { shadowOf(web).lastLoadedUrl?.contains("cashier?order=") == true }
        assertStaysOnThePayHost(web, a)
        // A link to payResult on the pay server is loaded in the view itself, unlike the off-host
        // link checked just before.
        go(web, server.baseUrl() + "payResult?order=" + server.lastOrderId())
        assertEquals(server.baseUrl() + "payResult?order=" + server.lastOrderId(), shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun rechargeTileRepricesTheFilledShortfallAndItsPayPageKeepsToThePayServer() {
        val a = openNativePay().get()
        a.click("mw_ll_plat_coin") // 30 short: the recharge dialog comes filled with 30
        val recharge = awaitDialog(PlatCoinRechargeDialog::class.java)
        waitUntil { recharge.view("mw_ll_pay_content").visibility == View.VISIBLE }
        assertEquals("30", recharge.text("mw_et_amount"))
        // The tiles are replaced with copies at discount 8. Clicking the 30 tile clears the custom
        // amount field, and the amount to pay shows 24.
        recharge.mDenominationList = recharge.mDenominationList.map { it.copy(discount = 8f) } // the tiles at 8折
        recharge.click("mw_as_1") // the 30 tile
        assertEquals("" to "¥24元", recharge.text("mw_et_amount") to recharge.text("mw_tv_need_pay_amount"))
        recharge.click("mw_ll_ali")
        recharge.click("mw_tv_pay")
        val web = recharge.view("mw_webView") as WebView
        waitUntil { shadowOf(web).lastLoadedUrl?.contains("cashier?order=") == true }
        assertStaysOnThePayHost(web, a)
        // Setting a cookie for a host other than the pay server leaves no cookie for that host.
        PlatcoinPayInterface.getInstance().setCookies("http://other.example/", "k=1")
        assertNull(CookieManager.getInstance().getCookie("http://other.example/"))
    }

    @Test
    fun unpaidOrderStaysOnTheCashierAndClosingReportsCancel() {
        val c = openNativePay()
        val a = c.get()
        a.click("mw_ll_ali")
        a.click("mw_tv_pay")
        waitUntil { a.web.lastLoadedUrl?.contains("cashier") == true }
        val cashier = a.web.lastLoadedUrl
        backInGame(c)
        // The query answers "unpaid" on another thread; after it has been handled, the view must
        // still show the same cashier URL.
        Thread.sleep(300) // the query's (unpaid) answer
        ShadowLooper.idleMainLooper()
        assertEquals(cashier, a.web.lastLoadedUrl)
        // Closing an unpaid order finishes the screen and reports "fail:cancel pay".
        a.click("mw_pay_iv_close")
        assertTrue(a.isFinishing)
        assertEquals(listOf("fail:cancel pay"), results)
    }

    @Test
    fun payMethodsFollowPayInit() {
        val a = openNativePay().get()
        // With the stub's default payInit, all five method rows are visible and the WeChat row
        // starts selected.
        listOf("mw_ll_wechat", "mw_ll_wechat_qr", "mw_ll_ali", "mw_ll_ali_qr", "mw_ll_plat_coin").forEach {
            assertEquals(it, View.VISIBLE, a.v(it).visibility)
        }
        assertTrue(checked(a, "mw_iv_wechat_checked"))
        // Replaying payInit with the available types narrowed to [2, 10] hides three rows and
        // moves the selection to the Alipay row.
        a.handlePayInit(a.mPayInitEntity.copy(available_pay_type = listOf(2, 10)))
        assertEquals(View.GONE, a.v("mw_ll_wechat").visibility)
        assertEquals(View.GONE, a.v("mw_ll_wechat_qr").visibility)
        assertEquals(View.GONE, a.v("mw_ll_ali_qr").visibility)
        assertTrue(checked(a, "mw_iv_ali_checked"))
    }

    @Test
    fun wechatPayNeedsWechatInstalled() {
        val a = openNativePay().get()
        val before = server.lastOrderId()
        // WeChat is selected by default, and with no com.tencent.mm package installed the pay
        // click only shows a toast and creates no order.
        a.click("mw_tv_pay")
        assertEquals("请安装最新版微信", ShadowToast.getTextOfLatestToast())
        assertEquals(before, server.lastOrderId())
        shadowOf(a.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        Thread.sleep(650) // the click throttle
        // Once the package is installed and the 600 ms throttle has passed, the same click creates
        // a new order and loads the cashier.
        a.click("mw_tv_pay")
        waitUntil { a.web.lastLoadedUrl?.contains("cashier?order=") == true }
        assertNotEquals(before, server.lastOrderId())
    }

    @Test
    fun voucherLowersThePriceSentToTheServer() {
        val a = openNativePay().get()
        a.click("mw_ll_voucher")
        a.click("mw_tv_use_voucher")
        assertEquals("请选择要使用的代金券", ShadowToast.getTextOfLatestToast())
        val list = a.v("mw_listView") as ListView
        // populateItems lays out the list's rows so that getChildAt returns the voucher item
        // views.
        shadowOf(list).populateItems()
        list.performItemClick(list.getChildAt(1), 1, 1) // 满100元可用: not usable for 30
        assertEquals("已选择0张，可抵扣¥0", (a.v("mw_tv_select_voucher_tips") as TextView).text.toString())
        list.performItemClick(list.getChildAt(0), 0, 0) // 满6元可用, 5 off
        assertEquals("已选择1张，可抵扣¥5", (a.v("mw_tv_select_voucher_tips") as TextView).text.toString())
        Thread.sleep(650)
        // Applying the single 5 voucher to the 30 price shows 25.0 as the amount to pay.
        a.click("mw_tv_use_voucher")
        assertEquals("¥25.0", (a.v("mw_tv_need_pay_amount") as TextView).text.toString())
        a.click("mw_ll_ali")
        a.click("mw_tv_pay")
        waitUntil { a.web.lastLoadedUrl?.contains("cashier?order=") == true }
        // The cashier page fetched from the server shows 25.0, so the lowered price was sent with
        // the order.
        assertTrue(fetch(a.web.lastLoadedUrl).contains("￥25.0 待支付"))
    }

    @Test
    fun platCoinShortfallOffersRechargeAndRefreshShowsBalance() {
        val a = openNativePay().get()
        // The account starts with a zero balance, so choosing plat coin shows a toast and opens
        // the recharge dialog.
        assertEquals("(余额0元)", (a.v("mw_tv_plat_coin_num") as TextView).text.toString())
        a.click("mw_ll_plat_coin")
        assertEquals("平台币不足，请充值", ShadowToast.getTextOfLatestToast())
        awaitDialog(PlatCoinRechargeDialog::class.java).dismissAllowingStateLoss()
        a.click("mw_tv_refresh")
        waitUntil { ShadowToast.getTextOfLatestToast() == "刷新成功" }
        assertEquals("每天领1平台币", (a.v("tv_to_smc") as TextView).text.toString())
        a.click("tv_to_smc")
        awaitDialog(PlatCoinRechargeDialog::class.java)
    }

    @Test
    fun payRefusedForRealNameLeadsToVerification() {
        val a = openNativePay().get()
        // Real-name enforcement is switched on only after the pay screen is open, so it is the
        // order request that gets refused.
        server.setForceRealName(true)
        a.click("mw_ll_ali")
        a.click("mw_tv_pay")
        awaitDialog(CommonDialog2::class.java).click("mw_tv_confirm") // 去认证
        awaitDialog(RealNameDialog::class.java)
    }

    @Test
    fun failedPayInitOffersReload() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        init(game, h5 = false)
        // No account is signed in, so payInit fails and the screen shows its reload prompt.
        val a = Robolectric.buildActivity(PayDialogActivity::class.java, pay(game)).setup().get() // nobody logged in
        waitUntil { (a.v("mw_tv_state") as TextView).text.toString() == "加载失败，点击重新加载" }
        // Signing in afterwards sets the session the reload uses; tapping the prompt then loads
        // the pay content.
        signIn(h5 = false)
        a.click("mw_tv_state")
        waitUntil { a.v("mw_ll_pay_content").visibility == View.VISIBLE }
    }

    @Test
    fun backFromPayScreenReportsCancel() {
        val c = openNativePay()
        // Back on the pay screen reports "fail:cancel pay" straight away.
        c.get().onBackPressed()
        assertEquals(listOf("fail:cancel pay"), results)
    }

    // ---------------------------------------------------------------- H5 pay centre (PayCenterActivity)

    private fun openPayCentre(game: Activity = signIn(h5 = true)) =
        Robolectric.buildActivity(PayCenterActivity::class.java, pay(game)).setup()

    /**
     * The object the pay centre registered on its WebView under the name "Android", cast to the
     * bridge type the page calls.
     */
    private fun bridge(a: PayCenterActivity) = shadowOf(a.webView).getJavascriptInterface("Android") as SdkRepositoryInterface

    /**
     * A minimal request. mainFrame = false marks a sub-resource, as the favicon error test uses.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** The page follows a link to [url]: the pay view's client decides. */
    private fun go(web: WebView, url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request(url))

    /**
     * Follows a link inside the pay centre's own WebView.
     */
    private fun PayCenterActivity.go(url: String) = go(webView, url)

    /** A link off the pay server goes to the browser; the pay view keeps its page and takes no mixed or file-URL content. */
    private fun assertStaysOnThePayHost(web: WebView, activity: Activity) {
        // The page loaded before the off-host link must still be the last loaded URL afterwards.
        val page = shadowOf(web).lastLoadedUrl
        go(web, "https://pay.other.example/checkout")
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        // The off-host URL is opened through a separate Activity Intent carrying that URL as its
        // data.
        assertEquals("https://pay.other.example/checkout", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        assertFalse(web.settings.allowUniversalAccessFromFileURLs || web.settings.allowFileAccessFromFileURLs)
    }

    @Test
    fun h5PayCentrePaysThroughWechatAndTheResultPage() {
        val c = openPayCentre()
        val a = c.get()
        // The order id is read after this fetch, in the same way as in
        // wechatMissingKeepsThePayCentreAndBackCancels.
        val page = fetch(shadowOf(a.webView).lastLoadedUrl) // the pay centre page, made from the pay params
        assertTrue(page.contains("60元宝 ￥30.0"))
        val order = server.lastOrderId()
        a.go(server.baseUrl() + "cashier?order=" + order) // 确认支付
        // Installing WeChat before following the weixin link lets the hand-off start an Activity
        // with that scheme.
        shadowOf(a.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        a.go("weixin://wap/pay?order=$order") // 微信支付: hands off to WeChat
        assertEquals("weixin", shadowOf(a).nextStartedActivity.data!!.scheme)
        server.markPaid(order)
        // Once the order is marked paid, the resume-time query moves the pay centre to payResult,
        // where the bridge reports success.
        c.pause().resume()
        waitUntil { shadowOf(a.webView).lastLoadedUrl == server.baseUrl() + "payResult?order=" + order }
        bridge(a).onPaySucceed()
        assertEquals(listOf("success"), results)
    }

    @Test
    fun payCentreBridgeAnswersThePage() {
        // ANDROID_ID is written before the pay centre opens, and both bridges return it from
        // getMachineCode.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "m4ch1ne")
        val a = openPayCentre().get()
        val b = bridge(a)
        val payParams = JSONObject(b.getPayParams())
        assertEquals("60元宝", payParams.getString("productNAME"))
        assertEquals(30.0, payParams.getDouble("origPrice"), 0.0)
        val account = JSONObject(b.getAccount())
        assertEquals(UserHelper.userInfo!!.username, account.getString("account"))
        assertEquals("a", b.getAppId())
        assertEquals("m4ch1ne", b.getMachineCode())
        assertEquals(UserHelper.smallUserInfo!!.app_uid, b.getCUid())
        val plat = PlatcoinPayInterface.getInstance() // the plat-coin page's bridge answers the same
        assertEquals("m4ch1ne", plat.getMachineCode())
        assertEquals(account.toString(), JSONObject(plat.getAccount()).toString())
        // Cookies for the pay server's own URL can be set and read back through the bridge.
        b.setCookies(server.baseUrl(), "sid=1") // the pay page's own cookie
        assertEquals("sid=1", b.getCookies(server.baseUrl()))
        b.setCookies("http://other.example/", "sid=2")
        assertNull(CookieManager.getInstance().getCookie("http://other.example/"))
        // A cookie set directly for another host is not returned by getCookies; the result is an
        // empty string.
        CookieManager.getInstance().setCookie("http://mail.example/", "lang=zh")
        assertEquals("", b.getCookies("http://mail.example/"))
        // Once the account is removed from the local list, getAccount no longer includes a
        // "password" field.
        UserInfoDao(a).deleteByName(UserHelper.userInfo!!.username) // the account taken off this device's list
        assertFalse(JSONObject(b.getAccount()).has("password"))
        // With no signed-in user, both bridges return an empty string for the account.
        UserHelper.userInfo = null // signed out
        assertEquals("", b.getAccount())
        assertEquals("", plat.getAccount())
    }

    @Test
    fun payCentreKeepsToThePayServerAndAFailedImageLeavesItsPage() {
        val a = openPayCentre().get()
        assertStaysOnThePayHost(a.webView, a)
        val client = shadowOf(a.webView).webViewClient
        // A failed sub-resource load followed by onPageFinished still leaves the WebView as the
        // first child of frameLayout.
        client.onReceivedError(a.webView, request(server.baseUrl() + "favicon.ico", mainFrame = false), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_FILE_NOT_FOUND
            override fun getDescription() = "Not Found"
        })
        client.onPageFinished(a.webView, shadowOf(a.webView).lastLoadedUrl)
        assertSame(a.webView, a.frameLayout.getChildAt(0))
    }

    @Test
    fun pageClosingOrFailingReachesPayCallback() {
        val a = openPayCentre().get()
        // onPayFail reports its message. closePay(true, …) reports success and finishes the
        // screen. closePay(false, …) reports "fail:closePay" whatever message it was given.
        bridge(a).onPayFail("余额不足")
        bridge(a).closePay(true, "支付成功")
        assertTrue(a.isFinishing)
        bridge(a).closePay(false, "用户取消")
        assertEquals(listOf("fail:余额不足", "success", "fail:closePay"), results)
    }

    @Test
    fun wechatMissingKeepsThePayCentreAndBackCancels() {
        val a = openPayCentre().get()
        fetch(shadowOf(a.webView).lastLoadedUrl)
        val order = server.lastOrderId()
        a.go(server.baseUrl() + "cashier?order=" + order)
        // Without WeChat installed, the weixin link shows a toast, keeps the pay centre on its own
        // URL and starts no Activity.
        a.go("weixin://wap/pay?order=$order")
        assertEquals("请安装最新版微信", ShadowToast.getTextOfLatestToast())
        assertEquals(a.url, shadowOf(a.webView).lastLoadedUrl)
        assertNull(shadowOf(a).nextStartedActivity)
        // Back from the pay centre reports "fail:cancel pay".
        a.onBackPressed()
        assertEquals(listOf("fail:cancel pay"), results)
    }
}
