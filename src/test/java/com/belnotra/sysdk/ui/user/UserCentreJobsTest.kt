/*
 * Provides helpers shared by the user-centre tests, and tests for the gift, activity and notice
 * screens. signIn registers an account, logs it in through TestEnv and keeps the activity
 * controller in game. It returns only once the login's notice is on top and the ball has its red
 * points, so every test starts from that state. fromFloatHome opens one entry of the float home.
 * rows binds every adapter position directly, so checks do not depend on which rows are laid out.
 * scrollToEnd makes a short list scrollable so that selecting the last row asks for the next page.
 */
package com.belnotra.sysdk.ui.user

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.TestEnv
import com.belnotra.sysdk.TestEnv.awaitDialog
import com.belnotra.sysdk.TestEnv.click
import com.belnotra.sysdk.TestEnv.text
import com.belnotra.sysdk.TestEnv.type
import com.belnotra.sysdk.TestEnv.view
import com.belnotra.sysdk.TestEnv.waitUntil
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.login.KfDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.PreferencesHelper
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.LoadMoreListView
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The game's activity (paused and resumed as a player leaving for a pay app and coming back). */
internal lateinit var game: ActivityController<Activity>

/** Logs a fresh account in through the SDK's own screens: init, login, welcome, sub-account. */
internal fun signIn(name: String, pwd: String = "secret1"): Activity {
    TestEnv.server.addAccount(name, pwd)
    // setup() takes the activity through create, start and resume, and the controller is kept so
    // tests can pause and resume it later.
    game = Robolectric.buildActivity(Activity::class.java).setup()
    val activity = game.get()
    TestEnv.initSdk(activity)
    TestEnv.signIn(activity, name, pwd)
    // Tests that read the new-gift or new-activity marks rely on this wait having seen the red
    // points loaded.
    waitUntil { TestEnv.top() is NoticeDialog && FloatViewManager.getInstance().floatView?.redPointEntity != null }
    return activity
}

/** Opens the float-ball user centre and taps one of its entries. */
internal fun <T : BaseDialog> fromFloatHome(activity: Activity, entry: String, cls: Class<T>): T {
    DialogUtils.showFloatHomeDialog(activity)
    awaitDialog(FloatHomeDialog::class.java).click(entry)
    return awaitDialog(cls)
}

/** The list's rows as its adapter binds them (headers included, the load-more footer left out). */
internal fun rows(lv: ListView): List<View> =
    (0 until lv.adapter.count).map { lv.adapter.getView(it, null, lv) }.filter { it !== (lv as? LoadMoreListView)?.mFootView }

/**
 * findViewById's result is asserted non-null, so a missing id fails with a NullPointerException
 * naming the caller's row.
 */
internal fun View.txt(name: String): String =
    findViewById<TextView>(ResourceUtils.getViewId(context, name))!!.text.toString()

internal fun View.sub(name: String): View = findViewById<View>(ResourceUtils.getViewId(context, name))!!

/** Scrolls to the last row, where LoadMoreListView asks for the next page (the list made short enough to scroll). */
internal fun scrollToEnd(lv: ListView) {
    // Idled first so the list has laid out its children before the last child is measured.
    ShadowLooper.idleMainLooper()
    val last = lv.getChildAt(lv.childCount - 1)
    // If the last child ends above the list's bottom, every row fits, so the height is cut to half
    // that child's bottom. For example, a bottom of 300 in an 800 list gives a height of 150,
    // which forces scrolling.
    if (last != null && last.bottom < lv.height) lv.layoutParams = lv.layoutParams.apply { height = last.bottom / 2 }
    ShadowLooper.idleMainLooper()
    // Selects the last adapter position, the footer included, and idles so LoadMoreListView can
    // react and request the next page.
    lv.setSelection(lv.adapter.count - 1)
    ShadowLooper.idleMainLooper()
}

/**
 * Gives "" when the clipboard holds no text, so comparisons with a code need no null check.
 */
internal fun clipboard(activity: Activity): String =
    (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text?.toString() ?: ""

/**
 * Reads the HTML from the last loadDataWithBaseURL call that Robolectric's shadow recorded.
 */
internal fun webData(web: WebView): String = shadowOf(web).lastLoadDataWithBaseURL.data

/** Gifts, activities and notices. */
@RunWith(RobolectricTestRunner::class)
class UserCentreJobsTest {
    /**
     * matches needs the whole string, so this accepts only the prefix followed by a full date and
     * a seconds-precision time.
     */
    private val stamp = Regex("发布时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")

    @After
    fun settle() = TestEnv.settle()

    @Before
    fun setUp() = TestEnv.reset()

    /** Fills in the bind-mobile screen a claim without a mobile leads to. */
    private fun bindMobile(mobile: String) {
        val bind = awaitDialog(BindMobileDialog::class.java)
        // The code is read before sending, and the wait requires a new non-null code, so a stale
        // code is never typed.
        val before = TestEnv.server.lastSmsCode(mobile)
        bind.type("mw_et_mobile", mobile)
        bind.click("mw_tv_get_code")
        waitUntil { TestEnv.server.lastSmsCode(mobile).let { it != null && it != before } }
        bind.type("mw_et_code", TestEnv.server.lastSmsCode(mobile))
        bind.click("mw_btn_bind")
    }

    @Test
    fun giftCodeIsClaimedFromTheListAfterBindingAMobile() {
        val activity = signIn("uc_gifter01")
        var gifts = fromFloatHome(activity, "mw_tv_gift", GiftListDialog::class.java)
        waitUntil { gifts.mGiftDataList.size == 3 }
        // Claiming before a mobile is bound is refused with a toast and leads to the bind screen.
        rows(gifts.mwListView)[0].sub("mw_tv_get").performClick()
        assertEquals("请先绑定手机，再领取礼包", ShadowToast.getTextOfLatestToast())
        bindMobile("13977120001")

        // After binding, a new gift list appears and reloads its first page.
        gifts = awaitDialog(GiftListDialog::class.java)
        waitUntil { gifts.mGiftDataList.size == 3 }
        rows(gifts.mwListView)[0].sub("mw_tv_get").performClick()
        waitUntil { gifts.mGiftDataList[0].card != null }
        val code = gifts.mGiftDataList[0].card!!
        // A claimed code is stored on the row's data and also copied to the clipboard.
        assertTrue(code.startsWith("GIFT5-") && code == clipboard(activity))
        val row = rows(gifts.mwListView)[0]
        assertEquals("礼包码：$code" to "复制", row.txt("mw_tv_gift_code") to row.txt("mw_tv_get"))
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = ""
        row.sub("mw_tv_get").performClick() // "复制" copies the code again
        assertEquals(code, clipboard(activity))
    }

    @Test
    fun giftTabsSwitchTheListWhichPagesToTheEnd() {
        val gifts = fromFloatHome(signIn("uc_gifter02"), "mw_tv_gift", GiftListDialog::class.java)
        waitUntil { gifts.mGiftDataList.size == 3 }
        val tabs = (0 until gifts.mLlTab.childCount).map { gifts.mLlTab.getChildAt(it).sub("mw_tv_name") as TextView }
        assertEquals(listOf("全部", "普通礼包", "VIP礼包"), tabs.map { it.text.toString() })
        assertEquals(listOf("节日礼包", "开服礼包", "VIP专属礼包"), gifts.mGiftDataList.map { it.pack_name })
        // Opening the gift list clears the ball's new-gift mark.
        waitUntil { !FloatViewManager.getInstance().floatView.redPointEntity.hasNewGift() }

        tabs[2].performClick()
        // The third tab filters to the single VIP gift, and only that tab is selected.
        waitUntil { gifts.mGiftDataList.size == 1 }
        assertEquals("VIP专属礼包", rows(gifts.mwListView)[0].txt("mw_tv_gift_name"))
        assertTrue(tabs[2].isSelected && !tabs[0].isSelected)
        tabs[1].performClick()
        waitUntil { gifts.mGiftDataList.size == 3 }
        // The second tab shows a first page of three gifts that differs from the first tab's page.
        assertEquals(listOf("节日礼包", "开服礼包", "每日礼包"), gifts.mGiftDataList.map { it.pack_name })
        scrollToEnd(gifts.mwListView)
        // The first scroll loads one more gift; the second finds no more and shows the empty text.
        waitUntil { gifts.mGiftDataList.size == 4 }
        scrollToEnd(gifts.mwListView)
        waitUntil { gifts.mwListView.mTvEmpty.visibility == View.VISIBLE }
        assertEquals("新手礼包", gifts.mGiftDataList.last().pack_name)
    }

    @Test
    fun giftDetailClaimsTheCodeWhichTheListThenShows() {
        val activity = signIn("uc_gifter03")
        val gifts = fromFloatHome(activity, "mw_tv_gift", GiftListDialog::class.java)
        waitUntil { gifts.mGiftDataList.size == 3 }
        // Item click at position 1 with id 1 opens the second gift.
        gifts.mwListView.performItemClick(null, 1, 1)
        var detail = awaitDialog(GiftDetailDialog::class.java)
        waitUntil { detail.text("mw_tv_gift_name") == "开服礼包" }
        assertEquals("钻石x200，金币x4000", detail.text("mw_tv_gift_content"))
        detail.click("mw_tv_get")
        bindMobile("13977120003")

        detail = awaitDialog(GiftDetailDialog::class.java)
        // Waits for the claim button to get its listener again after the detail screen reopens and
        // reloads.
        waitUntil { detail.view("mw_tv_get").hasOnClickListeners() }
        detail.click("mw_tv_get")
        waitUntil { detail.llGiftKey.visibility == View.VISIBLE }
        // The code is read from the clipboard, where claiming copies it.
        val code = clipboard(activity)
        assertEquals("礼包码：$code", detail.text("mw_tv_gift_code"))
        detail.click("mw_iv_back")
        val back = awaitDialog(GiftListDialog::class.java)
        waitUntil { back.mGiftDataList.size == 3 }
        // The list opened on return shows the same code on the claimed gift's row.
        assertEquals(code, back.mGiftDataList[1].card)
    }

    @Test
    fun activityDetailIsShownAndReadingItClearsTheNewActivityMark() {
        val list = fromFloatHome(signIn("uc_actor01"), "mw_tv_activity", ActivityDialog::class.java)
        val lv = list.view("mw_listView") as LoadMoreListView
        waitUntil { lv.adapter.count == 3 }
        val first = rows(lv)[0]
        assertEquals("登录有礼" to "节日活动", first.txt("mw_tv_title") to first.txt("mw_tv_tag"))
        // An unread activity shows a red point on its row.
        assertEquals(View.VISIBLE, first.sub("mw_red_point").visibility)

        lv.performItemClick(null, 0, 0)
        val detail = awaitDialog(ActivityDetailDialog::class.java)
        waitUntil { detail.text("mw_tv_activity_title") == "登录有礼" }
        assertEquals("节日活动", detail.text("mw_tv_detail_tag"))
        assertTrue(detail.text("mw_tv_time").matches(stamp))
        // The detail body is a WebView, the first child of fl_webView, filled through
        // loadDataWithBaseURL.
        val web = (detail.view("fl_webView") as android.view.ViewGroup).getChildAt(0) as WebView
        assertTrue(webData(web).contains("登录有礼：活动期间参与即可获得丰厚奖励。"))
        // Opening the detail clears the ball's new-activity mark, and the row's red point is gone
        // when the list is shown again.
        waitUntil { !FloatViewManager.getInstance().floatView.redPointEntity.hasNewActivity() }
        detail.click("mw_iv_back")
        val again = awaitDialog(ActivityDialog::class.java).view("mw_listView") as LoadMoreListView
        waitUntil { again.adapter.count == 3 }
        assertEquals(View.GONE, rows(again)[0].sub("mw_red_point").visibility)
    }

    @Test
    fun activityListPagesOnToAGuideAndANoticeWithTheirOwnTimes() {
        val list = fromFloatHome(signIn("uc_actor02"), "mw_tv_activity", ActivityDialog::class.java)
        val lv = list.view("mw_listView") as LoadMoreListView
        waitUntil { lv.adapter.count == 3 }
        scrollToEnd(lv)
        // At least six rows after the second page, then the empty text marks the end of the list.
        waitUntil { lv.adapter.count >= 6 }
        scrollToEnd(lv)
        waitUntil { lv.mTvEmpty.visibility == View.VISIBLE }
        val r = rows(lv)
        assertEquals(listOf("游戏攻略", "公告"), listOf(r[4].txt("mw_tv_tag"), r[5].txt("mw_tv_tag")))
        assertTrue(r[4].txt("mw_tv_time").matches(stamp))
        // Unlike the guide, the notice row shows its date with no time of day.
        assertTrue(r[5].txt("mw_tv_time").matches(Regex("发布时间：\\d{4}-\\d\\d-\\d\\d")))

        lv.performItemClick(null, 5, 5) // a notice (level 0) is shown from the list's own data
        val detail = awaitDialog(ActivityDetailDialog::class.java)
        // Both the title and the time on the detail screen must match the list row.
        assertEquals("游戏公告" to r[5].txt("mw_tv_time"), detail.text("mw_tv_activity_title") to detail.text("mw_tv_time"))
    }

    @Test
    fun noticeLeadsToCustomerServiceAndFromTheFloatHomeClosesWhenNothingIsNew() {
        val activity = signIn("uc_noticer01")
        val notice = awaitDialog(NoticeDialog::class.java) // the login's notice
        // The notice's confirm button opens customer service, and dismissing it afterwards closes
        // the notice.
        notice.click("mw_tv_ok")
        awaitDialog(KfDialog::class.java).click("mw_iv_back")
        notice.click("mw_tv_dismiss")

        DialogUtils.showFloatHomeDialog(activity)
        awaitDialog(FloatHomeDialog::class.java).click("mw_tv_notice")
        // Opened from the float home, the notice screen closes at once because nothing is new.
        ShadowLooper.idleMainLooper()
        assertFalse(TestEnv.top() is NoticeDialog)
    }

    @Test
    fun aNoticeIsShownWhenOnlyALongerIdHoldingItsIdWasSeen() {
        val activity = signIn("uc_noticer02")
        awaitDialog(NoticeDialog::class.java).click("mw_tv_dismiss") // the login's notice, id 1
        val info = UserHelper.smallUserInfo!!
        // Notice_info2 is replaced with the notice_info3 entries under a new title, so the float
        // home has a notice from that list to show.
        UserHelper.smallUserInfo = info.copy(notice_info2 = info.notice_info3!!.map { it.copy(title = "二类公告") })
        // Stores "12" as the only seen id in both lists, so notice 1 counts as unseen only if the
        // check compares whole ids.
        PreferencesHelper.setNotice2Ids("12")
        PreferencesHelper.clearNotice3Ids()
        PreferencesHelper.setNotice3Ids("12")
        DialogUtils.showFloatHomeDialog(activity)
        awaitDialog(FloatHomeDialog::class.java).click("mw_tv_notice")
        val second = awaitDialog(NoticeDialog::class.java)
        assertEquals("二类公告", second.text("mw_tv_notice_title"))
        second.click("mw_tv_dismiss")
        // The stored ids are split on "_" and compared as whole values.
        assertTrue("1" in PreferencesHelper.getNotice2Ids().split("_")) // seen now: not shown again today

        // With the original notices restored, the float home shows the login's notice again.
        UserHelper.smallUserInfo = info
        DialogUtils.showFloatHomeDialog(activity)
        awaitDialog(FloatHomeDialog::class.java).click("mw_tv_notice")
        assertEquals("欢迎来到BelnoTra", awaitDialog(NoticeDialog::class.java).text("mw_tv_notice_title"))
    }
}
