/*
 * Drives the float-home user-centre dialogs under Robolectric and checks what each list shows once
 * the server's data has arrived. Each test signs in its own account and opens one dialog from the
 * float home. It waits on asynchronous loads with waitUntil, then reads rows and their child views
 * by resource name. Paged lists are scrolled to the end again and again until the LoadMoreListView
 * shows its empty footer, so the assertions cover every page. TestEnv state is reset before each
 * test and settled after it.
 */
package com.belnotra.sysdk.ui.user

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.webkit.WebView
import com.belnotra.sysdk.TestEnv
import com.belnotra.sysdk.TestEnv.awaitDialog
import com.belnotra.sysdk.TestEnv.click
import com.belnotra.sysdk.TestEnv.text
import com.belnotra.sysdk.TestEnv.view
import com.belnotra.sysdk.TestEnv.waitUntil
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.ListViewForScrollView
import com.belnotra.sysdk.widget.LoadMoreListView
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Kai-fu server list, fan-li, tasks, vouchers and pay history. */
@RunWith(RobolectricTestRunner::class)
class UserCentreListsTest {
    /**
     * Pairs with reset in setUp, so every case starts and ends through TestEnv in the same way.
     */
    @After
    fun settle() = TestEnv.settle()

    @Before
    fun setUp() = TestEnv.reset()

    /**
     * Formats today shifted by offset days as month-day with Locale.ROOT. Calendar.add rolls the
     * month over, so offset -2 run on the 1st of a month gives the second-last day of the month
     * before.
     */
    private fun day(offset: Int) =
        SimpleDateFormat("MM-dd", Locale.ROOT).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }.time)

    /**
     * Takes the next activity this activity started, as Robolectric recorded it, and pairs its
     * action with its data URI so one assertEquals checks both.
     */
    private fun browsed(activity: Activity) = shadowOf(activity).nextStartedActivity.let { it.action to it.dataString }

    @Test
    fun kaiFuListShowsEachServersDateAndTimeAndPagesToTheEnd() {
        val activity = signIn("uc_kaifu01")
        val dialog = fromFloatHome(activity, "mw_tv_kaifu", KaiFuDialog::class.java)
        val lv = dialog.view("mw_listView") as LoadMoreListView
        // The first page holds three servers. Scrolling to the end requests the next page, which
        // brings the total to five.
        waitUntil { dialog.mKaiFuDataList.size == 3 }
        scrollToEnd(lv)
        waitUntil { dialog.mKaiFuDataList.size == 5 }
        scrollToEnd(lv)
        // The footer turning visible after a further scroll is taken as the end of paging.
        waitUntil { lv.mTvEmpty.visibility == View.VISIBLE }

        val r = rows(lv).drop(1) // after the "for reference only" header
        // S1 to S5 in order across both pages, which shows the second page was appended after the
        // first rather than replacing it.
        assertEquals((1..5).map { "S$it 新服" }, r.map { it.txt("mw_tv_server_name") })
        // The first server is dated two days back, at 10:00.
        assertEquals(day(-2) to "10:00", r[0].txt("mw_tv_date") to r[0].txt("mw_tv_time"))
        val today = ResourceUtils.getDrawableId(activity, "mw_shape_bg_kaifu_today")
        // Only the third row's content uses the today shape. The check compares the resource id
        // the background drawable was created from, not the drawable object.
        assertEquals(listOf(false, false, true, false, false), r.map { shadowOf(it.sub("mw_ll_content").background).createdFromResId == today })
    }

    @Test
    fun fanLiTabsShowTheRebateAndVipRules() {
        // Both tabs share one WebView. Switching tabs reloads it with the other rule text and
        // swaps the tip line, and switching back restores both.
        val dialog = fromFloatHome(signIn("uc_fanli01"), "mw_tv_to_fanli", FanLiDialog::class.java)
        val web = dialog.view("wv_rebase") as WebView
        // The rule HTML arrives through loadDataWithBaseURL after a load, so the test waits for
        // the first call before reading the page data.
        waitUntil { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertTrue(webData(web).contains("单日累计充值满100元返利10%"))
        dialog.click("mw_tv_vip")
        assertTrue(webData(web).contains("累计充值满1000元成为VIP"))
        assertEquals("部分游戏月卡·基金·理财·礼包不算VIP经验和充值", dialog.text("mw_tv_vip_tips"))
        dialog.click("mw_tv_fanli")
        assertTrue(webData(web).contains("单日累计充值满100元返利10%"))
        assertEquals("请在充值后24小时内向客服提交返利申请哦！", dialog.text("mw_tv_vip_tips"))
    }

    @Test
    fun taskListShowsTasksAndTheCardAndHandsOverToTheHelperApp() {
        val activity = signIn("uc_tasker01")
        val dialog = fromFloatHome(activity, "mw_tv_earn_plat_coin", TaskListDialog::class.java)
        // No field is read until the content scroll view becomes visible.
        waitUntil { dialog.view("mw_scrollView").visibility == View.VISIBLE }
        assertEquals(listOf("当前魔豆：0", "未开通", "立即领取"), listOf("mw_tv_integral", "tv_smc_time", "mw_tv_get_status").map { dialog.text(it) })
        val r = rows(dialog.view("mw_listView") as ListViewForScrollView)
        assertEquals(listOf("每日登录", "绑定手机", "实名认证"), r.map { it.txt("mw_tv_name") })
        // The first task is already done, and the other two still offer 去领取.
        assertEquals(listOf("已完成", "去领取", "去领取"), r.map { it.txt("mw_tv_task") })
        assertEquals("+10魔豆" to "今日完成1/1", r[0].txt("mw_tv_integral") to r[0].txt("mw_tv_times"))

        // With the helper app not installed, tapping a task asks through a CommonDialog.
        // Confirming opens the server's download page with ACTION_VIEW.
        r[1].sub("mw_tv_task").performClick()
        awaitDialog(CommonDialog::class.java).click("mw_tv_confirm")
        assertEquals(Intent.ACTION_VIEW to TestEnv.server.baseUrl() + "download", browsed(activity))

        // Once the helper package is registered with the shadow package manager, the same kind of
        // tap takes another path. It launches the app's today-task activity directly and passes
        // the signed-in name and password as extras.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.shanling.mwzs" })
        r[2].sub("mw_tv_task").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.shanling.mwzs.ui.mine.integral.IntegralTodayTaskActivity", intent.component!!.className)
        assertEquals("uc_tasker01" to "secret1", intent.getStringExtra("sdk_user_name") to intent.getStringExtra("sdk_pwd"))
    }

    @Test
    fun vouchersShowTheCardsAndTheAccountsVouchersAndMarkThemSeen() {
        val activity = signIn("uc_voucher01")
        val dialog = fromFloatHome(activity, "mw_tv_coupon", FloatVoucherDialog::class.java)
        // This account has two vouchers, and the list is read only after both have arrived.
        waitUntil { dialog.mVoucherDataList.size == 2 }
        val r = rows(dialog.view("mw_listView") as LoadMoreListView)
        // Row 0 is the save-money card header with the week card at 6 and the month card at 30.
        // The vouchers follow from row 1.
        assertEquals(listOf("周卡", "6", "月卡", "30"), listOf("mw_tv_value1", "mw_tv_money", "mw_tv_value2", "mw_tv_money2").map { r[0].txt(it) })
        assertEquals(listOf("首充券", "代金券"), r.drop(1).map { it.txt("mw_tv_name") })
        // The first-pay voucher takes 5 off orders of at least 6, is already claimed and shows the
        // first-pay badge.
        assertEquals(listOf("5", "满6元可用", "已领取"), listOf("mw_tv_voucher_money", "mw_tv_voucher_order_money", "mw_tv_get").map { r[1].txt(it) })
        assertEquals(View.VISIBLE, r[1].sub("mw_tv_first_pay_voucher").visibility)
        // Showing the list marks the vouchers as seen, so the float view's new-voucher red-point
        // flag clears.
        waitUntil { !FloatViewManager.getInstance().floatView.redPointEntity.hasNewVoucher() }

        // Tapping the card area follows the same confirm-then-download path as the task list.
        r[0].sub("mw_ll_to_smc2").performClick()
        awaitDialog(CommonDialog::class.java).click("mw_tv_confirm")
        assertEquals(Intent.ACTION_VIEW to TestEnv.server.baseUrl() + "download", browsed(activity))
    }

    @Test
    fun payHistoryListsTheOrdersNewestFirstAndPagesToTheEnd() {
        val activity = signIn("uc_payer01")
        // Eight plat-coin payments of 1 to 8 coins are placed through the API before the list
        // opens, and each must return status 1.
        for (coins in 1..8) assertEquals(1, RetrofitClient.api.platCoinPay("$coins", "$coins", "0", 2, "s", "0").execute().body()!!.status)
        val dialog = fromFloatHome(activity, "mw_ll_pay_list", PayListDialog::class.java)
        val lv = dialog.view("mw_listView") as LoadMoreListView
        // Pages hold three orders: 3 rows, then 6, then the last 2 with the empty footer, so 8
        // rows in all.
        waitUntil { lv.adapter.count == 3 }
        scrollToEnd(lv)
        waitUntil { rows(lv).size == 6 }
        scrollToEnd(lv)
        waitUntil { lv.mTvEmpty.visibility == View.VISIBLE }
        val r = rows(lv)
        // Newest first, so the 8-coin order is row 0 and its amount shows as -8.
        assertEquals((8 downTo 1).map { "${it}平台币" }, r.map { it.txt("mw_tv_product") })
        assertEquals("-8", r[0].txt("mw_tv_money"))
    }
}
