/*
 * Shows a dialog that lists vouchers fetched from the server. When the user holds no card but the
 * server offers at least two, it also shows a header presenting the first two cards. initView
 * shows a loading state, initData calls readVoucher to mark the newest voucher notice as read, and
 * onResume calls getVoucherList, so the list is fetched again every time the dialog resumes.
 * getVoucherList signs its request with an MD5 hash and then shows a retryable failure state, an
 * empty state, or refills mVoucherDataList and notifies the shared adapter. Tapping either header
 * card calls toMWZSSmc, which opens a page in another app or offers a download link.
 */
package com.belnotra.sysdk.ui.user

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.Voucher
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.ui.adapter.GameVoucherAdapter
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.LogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.LoadMoreListView

class FloatVoucherDialog : BaseDialog() {
    private val mwListView by lazy { findView<LoadMoreListView>("mw_listView") }
    private val mTvState by lazy { findView<TextView>("mw_tv_state") }
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never
     * reassigned.
     */
    val mVoucherDataList = arrayListOf<Voucher>()
    private val mVoucherAdapter by lazy {
        GameVoucherAdapter(mActivity, mVoucherDataList)
    }

    /**
     * The header is inflated once with no parent, and this one instance is both added and removed;
     * headerViewsCount checks keep it from being added twice.
     */
    private val mHeaderView by lazy {
        LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity,
            "mw_header_smc"),
            null)
    }

    override fun getDialogHeight(): Int = ScreenUtils.dp2px(
            mActivity, 320f)

    override fun getLayoutName() = "mw_common_list"

    override fun initData() {
        readVoucher()
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
    }

    override fun initView() {
        findView<TextView>("mw_tv_title").text = "代金券领取"

        mwListView.adapter = mVoucherAdapter

        mTvState.visible()
        mTvState.text = "加载中..."
    }

    /**
     * Opens the float home dialog before the base handling runs, so going back lands on the home
     * menu.
     */
    override fun onBackPressed() {
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

    /**
     * Fetching here rather than in initData refreshes the list each time the dialog comes back to
     * the front.
     */
    override fun onResume() {
        super.onResume()
        getVoucherList()
    }

    /**
     * The signed text joins appid, token and uid, then appends CLIENT_KEY with no separator; a
     * null user field becomes the literal text "null" through the string template.
     */
    fun getVoucherList() {
        "appid=${SdkConstants.APP_ID}&token=${UserHelper.userInfo?.token}&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}".let {
            MD5Util.getMD5(it)
        }.let {
            RetrofitClient.api
                .getGameVoucherList(it)
        }.request({
            // On failure the state text turns into a retry control that calls getVoucherList
            // again.
            mTvState.visibility = View.VISIBLE
            mTvState.text = "加载失败，点我重试"
            mTvState.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    getVoucherList()
                }
            })
        }, false) {
            // The header is added only when is_card is false, card has at least two entries and no
            // header exists yet; for example, is_card=false with three cards shows card[0] and
            // card[1], and a later response with is_card=true removes the header.
            if (!it.is_card && it.card.size >= 2 && mwListView.headerViewsCount < 1) {
                mwListView.addHeaderView(mHeaderView)

                mHeaderView.findView<TextView>("mw_tv_money").text = it.card[0].price
                mHeaderView.findView<TextView>("mw_tv_value1").text = it.card[0].goods_name
                mHeaderView.findView<TextView>("mw_tv_sub1_title1").text =
                    it.card[0].description
                // Only a month-type card gets the month label; week-type and every other type fall
                // through to the week label.
                mHeaderView.findView<TextView>("mw_tv_sub1_title2").text =
                    if (it.card[0].isWeekType())
                        "周卡"
                    else if (it.card[0].isMonthType()) "月卡" else "周卡"
                mHeaderView.findView<TextView>("mw_tv_value2").text = it.card[1].goods_name
                mHeaderView.findView<TextView>("mw_tv_money2").text = it.card[1].price
                mHeaderView.findView<TextView>("mw_tv_sub2_title1").text =
                    it.card[1].description
                mHeaderView.findView<TextView>("mw_tv_sub2_title2").text =
                    if (it.card[1].isWeekType())
                        "周卡"
                    else if (it.card[1].isMonthType()) "月卡" else "周卡"
                mHeaderView.findView<LinearLayout>("mw_ll_to_smc1").setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(view: View) {
                        toMWZSSmc()
                    }
                })

                mHeaderView.findView<LinearLayout>("mw_ll_to_smc2").setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(view: View) {
                        toMWZSSmc()
                    }
                })
            } else if (it.is_card && mwListView.headerViewsCount >= 1) {
                mwListView.removeHeaderView(mHeaderView)
            }

            // The empty state appears only when the list is empty and no header would be shown;
            // with an empty list, is_card=false and two cards, the header shows alone and the
            // state view is hidden. The click listener is cleared so the empty text no longer
            // retries.
            if (it.list.isEmpty() && (it.is_card || it.card.size < 2)) {
                mTvState.text = "暂无代金券"
                mTvState.visibility = View.VISIBLE
                mTvState.setOnClickListener(null)
                mVoucherDataList.clear()
                mVoucherAdapter.notifyDataSetChanged()
            } else {
                mTvState.visibility = View.GONE
                mVoucherDataList.clear()
                mVoucherDataList.addAll(it.list)

                mVoucherAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Does nothing unless a red-point entity exists and its new_voucher_id is positive; the
     * request is signed over appid, target_id, type 4 and uid, followed by CLIENT_KEY.
     */
    private fun readVoucher() {
        FloatViewManager.getInstance().floatView.redPointEntity?.apply {
            LogUtils.i("readVoucher:${this.new_voucher_status}")
            if (new_voucher_id > 0) {
                "appid=${SdkConstants.APP_ID}&target_id=${this.new_voucher_id}&type=4&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}".let {
                    MD5Util.getMD5(it)
                }.let {
                    RetrofitClient.api
                        .readActivity(target_id = new_voucher_id.toString(),
                            type = 4,
                            sign = it)
                }.request({
                }, false, false, {
                    // Inside apply, this is the red-point entity, so this calls the entity's own
                    // readVoucher, not the dialog's; the float view's new-info UI is then
                    // refreshed.
                    this.readVoucher()
                    FloatViewManager.getInstance().floatView?.handleNewInfoUI()
                })
            }
        }
    }

    /**
     * The caller's listener decides what confirming does; it receives the confirm TextView and the
     * dialog.
     */
    private fun showDownloadMwzsDialog(confirmListener: (TextView, CommonDialog) -> Unit) {
        DialogUtils.showCommonDialog(mActivity,
            "温馨提示",
            "开通省钱卡需安装魔玩助手！<br>是否前去下载？",
            confirmText = "下载APP",
            confirmListener = confirmListener)
    }

    /**
     * If the package is installed, builds an explicit intent with FLAG_ACTIVITY_NEW_TASK; any
     * exception while building or starting it falls back to launching that app's default entry.
     * Otherwise, confirming the download dialog dismisses it and opens box_url.
     */
    fun toMWZSSmc() {
        if (AppUtils.checkAppInstalled(mActivity, "com.shanling.mwzs")) {
            try {
                val intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("mDefaultSelectCardId", "")
                intent.putExtra("mOpenType", 1)
                intent.setClassName(
                    "com.shanling.mwzs",
                    "com.shanling.mwzs.ui.mine.save_money.SMCPayActivity",
                )
                // The password extra is added only when read-storage permission is held, and the
                // DAO is closed straight after the read.
                if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                    val userInfoDao = UserInfoDao(mActivity)
                    intent.putExtra("sdk_pwd", userInfoDao.lastLoginUserInfo.pwd)
                    userInfoDao.closeDataBase()
                }

                intent.putExtra("sdk_user_name", UserHelper.userInfo?.username)
                intent.putExtra("sdk_mobile", UserHelper.userInfo?.mobile)
                // Passes this game's package name along with the user's name and mobile.
                intent.putExtra("game_package_name", mActivity.packageName)

                mActivity.startActivity(intent)
            } catch (e: Exception) {
                AppUtils.launchApp(mActivity, "com.shanling.mwzs")
            }
        } else {
            showDownloadMwzsDialog { _, dialog ->
                dialog.dismissAllowingStateLoss()

                AppUtils.toWeb(mActivity,
                    SdkRepositoryInterface.getInstance().box_url)
            }
        }
    }
}
