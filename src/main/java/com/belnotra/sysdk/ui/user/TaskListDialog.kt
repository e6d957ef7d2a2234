/*
 * Shows a dialog with a task list, a points balance and a purchase card's status, all loaded by
 * one signed request each time the dialog resumes. initView binds the adapter to the shared
 * mTaskDataList and shows a loading label. onResume calls getTaskList, whose success handler
 * refills that list, notifies the adapter and passes the card to handleSmc. The action buttons and
 * the card's claim button go through launchApp, which opens an activity in a fixed external
 * package when it is installed and otherwise offers a download page.
 */
package com.belnotra.sysdk.ui.user

import com.squareup.picasso.Picasso

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.PurchaseCard
import com.belnotra.sysdk.entity.TaskItemEntity
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.adapter.TaskAdapter
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DateFormatUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.LogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.ListViewForScrollView

class TaskListDialog : BaseDialog() {
    private val mTvState: TextView by lazy { findView<TextView>("mw_tv_state") }
    private val mSvContent: ScrollView by lazy { findView<ScrollView>("mw_scrollView") }
    private val mwListView: ListViewForScrollView by lazy { findView<ListViewForScrollView>("mw_listView") }
    /**
     * The adapter holds this same list instance, so it must be changed in place with clear and
     * addAll. Assigning a new list would leave the adapter showing the old data.
     */
    private val mTaskDataList = arrayListOf<TaskItemEntity>()
    private val mTaskAdapter: TaskAdapter by lazy {
        TaskAdapter(mActivity, mTaskDataList)
    }
    private val mTvSmcUpdateTime: TextView by lazy { findView<TextView>("tv_smc_time") }
    private val mTvGetStatus: TextView by lazy { findView<TextView>("mw_tv_get_status") }

    override fun getLayoutName(): String = "mw_task_list"

    /**
     * Converts 320 dp to pixels for the screen's density, so at density 2.0 the dialog is 640 px
     * tall.
     */
    override fun getDialogHeight(): Int {
        return ScreenUtils.dp2px(mActivity, 320.0f)
    }

    override fun initData() {

    }

    override fun initListener() {
        setClickListener("mw_to_app") {
            launchApp(
                CLASS_NAME_TO_INTEGRAL_TODAY_TASK,
                DOWNLOAD_MWZS_TIPS_INTEGRAL_TODAY_TASK
            )
        }
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
        setClickListener("mw_tv_to_exchange"){
            launchApp(
                CLASS_NAME_TO_SHOP,
                DOWNLOAD_MWZS_TIPS_SHOP
            )
        }
    }

    override fun initView() {
        mwListView.setAdapter(mTaskAdapter)
        mTvState.visible()
        mTvState.text = "加载中..."
    }

    /**
     * Shows the floating home dialog first, then lets the base class handle the back action; the
     * back button's click listener also comes here.
     */
    override fun onBackPressed() {
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

    /**
     * Because the request runs in onResume, the list and card reload whenever the dialog becomes
     * visible again, such as after returning from the launched app.
     */
    override fun onResume() {
        super.onResume()
        getTaskList()
    }

    /**
     * The fields are joined as appid=A&token=T&uid=U with the key appended directly and no
     * separator. If userInfo is null, token and uid are appended as the text "null".
     */
    private fun getTaskList() {
        // Request signature: MD5 of the query string followed by the client key
        val signSource = StringBuilder()
            .append("appid=").append(SdkConstants.APP_ID)
            .append("&token=").append(UserHelper.userInfo?.token)
            .append("&uid=").append(UserHelper.userInfo?.uid)
            .append(SdkConstants.CLIENT_KEY)
            .toString()
        val sign = MD5Util.getMD5(signSource)
        // Error toasts are turned off, so on failure only the state label reports it, becoming a
        // tap-to-retry control. On success the loading label is hidden and the scroll content is
        // shown.
        request(RetrofitClient.api.getTaskList(sign = sign),
            errorBlock = {
                mTvState.visibility = View.VISIBLE
                mTvState.text = "加载失败，点我重试"
                mTvState.setOnClickListener {
                    // Each tap sends a fresh signed request, and the label keeps this listener
                    // until it is hidden.
                    getTaskList()
                }
            },
            isShowErrorToast = false,
            success = {
                mTvState.gone()
                mSvContent.visible()
                findView<TextView>("mw_tv_integral").text = "当前魔豆：${it.current_integral}"
                mTaskDataList.clear()
                mTaskDataList.addAll(it.task_list)
                mTaskAdapter.notifyDataSetChanged()

                handleSmc(it.purchase_card)
            })
    }

    private fun handleSmc(purchaseCard: PurchaseCard) {
        // The isReceive result drives the label text, the background, the text colour and whether
        // the click below does anything.
        mTvGetStatus.text = if (purchaseCard.isReceive()) "已领取" else "立即领取"

        findView<TextView>("mw_tv_name").text = purchaseCard.name
        // The expire value is in seconds and is scaled to milliseconds before formatting, so an
        // expire of 1 becomes 1000 ms. Zero or a negative value shows the not-activated text
        // instead.
        mTvSmcUpdateTime.text = if (purchaseCard.expire <= 0) "未开通" else "过期时间：" + DateFormatUtils.formatTimeStamp(
            purchaseCard.expire * 1000,
            "yyyy-MM-dd HH:mm:ss"
        )
        // An empty URL is turned into null because Picasso rejects an empty path but shows the
        // placeholder for null.
        Picasso.with(mActivity)
            .load(purchaseCard.img_url.ifEmpty { null })
            .placeholder(ResourceUtils.getColorId(mActivity, "mw_placeholder"))
            .into(findView<ImageView>("mw_iv_card_logo"), null)

        mTvGetStatus.background =
            ContextCompat.getDrawable(
                mActivity,
                ResourceUtils.getDrawableId(
                    mActivity,
                    if (purchaseCard.isReceive()) "mw_shape_task_no_complete" else "mw_common_btn_blue_bg"
                )
            )

        mTvGetStatus.setTextColor(
            ContextCompat.getColor(
                mActivity,
                ResourceUtils.getColorId(
                    mActivity,
                    if (purchaseCard.isReceive()) "mw_BDBDBD" else "mw_white"
                )
            )
        )

        // Once the card is claimed, taps do nothing. Each successful load sets a new listener that
        // captures the newest card.
        mTvGetStatus.setOnClickListener {
            if (!purchaseCard.isReceive()) {
                launchApp(CLASS_NAME_TO_SMC, DOWNLOAD_MWZS_TIPS_SMC)
            }
        }
    }

    private fun launchApp(className: String, downloadMsg: String) {
        // The install check chooses between launching the activity and showing the download
        // prompt.
        if (AppUtils.checkAppInstalled(mActivity, "com.shanling.mwzs")) {
            try {
                val intent = Intent()
                // NEW_TASK lets the activity start in the other app's task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setClassName("com.shanling.mwzs", className)

                // The password extra is added only when read-storage permission is granted. The
                // database is closed right after the read.
                if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                    val userInfoDb = UserInfoDao(mActivity)
                    val userInfo = userInfoDb.lastLoginUserInfo
                    intent.putExtra("sdk_pwd", userInfo.pwd)
                    userInfoDb.closeDataBase()
                }

                intent.putExtra("sdk_user_name", UserHelper.userInfo?.username)
                intent.putExtra("sdk_mobile", UserHelper.userInfo?.mobile)
                intent.putExtra("game_package_name", mActivity.packageName)
                mActivity.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.i("launchApp: e" + e.message)
                AppUtils.launchApp(mActivity, "com.shanling.mwzs")
            }
        } else {
            // The confirm action closes the prompt before opening box_url in a browser.
            showDownloadMwzsDialog(downloadMsg) { _, commonDialog ->
                commonDialog.dismissAllowingStateLoss()
                AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().box_url)
            }
        }
    }

    /**
     * Supplies a fixed title and confirm label and forwards the button view and dialog to the
     * caller's callback.
     */
    private fun showDownloadMwzsDialog(
        message: String,
        confirmListener: (TextView, CommonDialog) -> Unit
    ) {

        DialogUtils.showCommonDialog(
            mActivity,
            "温馨提示",
            message,
            confirmText = "下载APP"
        ) { textView, dialog ->
            confirmListener(textView, dialog)
        }
    }

    /**
     * Fully qualified activity names in the external package, each paired with the prompt message
     * shown when that package is missing.
     */
    companion object {
        const val CLASS_NAME_TO_INTEGRAL_TODAY_TASK =
            "com.shanling.mwzs.ui.mine.integral.IntegralTodayTaskActivity"
        const val CLASS_NAME_TO_SHOP =
            "com.shanling.mwzs.ui.mine.integral.shop.IntegralShopActivity"
        const val CLASS_NAME_TO_SMC =
            "com.shanling.mwzs.ui.mine.save_money.SaveMoneyCardActivity"
        const val DOWNLOAD_MWZS_TIPS_INTEGRAL_TODAY_TASK =
            "领取魔豆需安装魔玩助手！<br>是否前去下载？"
        const val DOWNLOAD_MWZS_TIPS_SHOP = "去兑换需安装魔玩助手！<br>是否前去下载？"
        const val DOWNLOAD_MWZS_TIPS_SMC = "领取平台币需安装魔玩助手！<br>是否前去下载？"
    }

}
