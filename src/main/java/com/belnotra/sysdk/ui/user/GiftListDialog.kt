/*
 * Shows a paged list of gift packs in a dialog, where the user can claim a pack's code or copy one
 * already claimed. initData requests the list and, when the floating view flags a new pack,
 * reports that pack as read. The handler objects passed to request receive the responses. Claimed
 * codes reach the shared mGiftDataList in two ways: through the adapter's own claim request, or
 * through a broadcast carrying the action defined on GiftDetailDialog. Either way ends with
 * notifyDataSetChanged, so rows switch from progress to code. The receiver is registered in
 * initView and unregistered in onDestroyView, and these two calls must stay paired.
 */
package com.belnotra.sysdk.ui.user

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.GiftEntity
import com.belnotra.sysdk.ext.copyToClipboard
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.LoadMoreListView

import java.text.NumberFormat

class GiftListDialog : BaseDialog() {
    override fun getLayoutName(): String = "mw_gift_list"
    /**
     * Height is fixed at 320dp, converted to pixels for the host activity's screen.
     */
    override fun getDialogHeight(): Int = ScreenUtils.dp2px(mActivity, 320f)
    val mTvState by lazy { find<TextView>("mw_tv_state") }
    val mLlTab by lazy { find<LinearLayout>("ll_tab") }

    val mwListView by lazy { find< LoadMoreListView >("mw_listView") }
    /**
     * Backing list shared by the adapter, the broadcast receiver and the claim callback. It is
     * changed in place, so the adapter shows changes only after notifyDataSetChanged.
     */
    val mGiftDataList = arrayListOf<GiftEntity>()
    val mGiftAdapter by lazy { GiftAdapter(mGiftDataList) }

    /**
     * Copies a claimed code into every entry whose id equals the broadcast's pid. Entries with no
     * match are left alone, and the adapter is refreshed once for each match.
     */
    private val mGetGiftReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.action == GiftDetailDialog.GIFT_GET_SUCCESS_ACTION) {
                val pid = intent.getStringExtra("pid")
                val card = intent.getStringExtra("card")
                mGiftDataList.forEach {
                    if (it.id == pid) {
                        it.card = card
                        mGiftAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun initView() {

        // Backgrounds are looked up by resource name at runtime rather than through generated ids.
        find<LinearLayout>("mw_ll_content").background = ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, "mw_shape_dialog_gift_list_bg"))
        find<FrameLayout>("mw_fl_title").background = ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, "mw_shape_gift_title_bg"))

        mwListView.adapter = mGiftAdapter
        find<TextView>("mw_tv_title").text = "福利礼包"

        find<TextView>("mw_tv_state").text = "暂无礼包"

        // Reaching the end of the list sends another request using the current value of
        // currentPage.
        mwListView.setOnLoadMoreListener { getGiftList() }
        // Opening a pack hands over to the detail dialog by id and closes this one. A claim made
        // there comes back through mGetGiftReceiver.
        mwListView.setOnItemClickListener({ parent, view, position, id ->
            DialogUtils.showGiftDetailDialog(mActivity, mGiftDataList[position].id)
                dismissAllowingStateLoss()
        })

        //注册广播
        val filter = IntentFilter()
        filter.addAction(GiftDetailDialog.GIFT_GET_SUCCESS_ACTION)
        // Registered on the activity, not the dialog, so onDestroyView must unregister it to
        // balance this call.
        mActivity.registerReceiver(mGetGiftReceiver, filter)
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
    }

    /**
     * The list request goes out before readGift. readGift sends nothing unless the floating view
     * holds a new pack id.
     */
    override fun initData() {
        getGiftList()
        readGift()
    }

    /**
     * 获取礼包列表
     */
    fun getGiftList() {
        // The signature covers appid, channel, uid, username, system, machine_code and page in
        // this order, followed directly by CLIENT_KEY, then MD5-hashed. The same page value must
        // go into both the signature and the request. A null user writes the text "null" for uid
        // and username.
        val sb = StringBuilder()
        sb.append("appid=").append(SdkConstants.APP_ID)
        sb.append("&channel=").append(SdkConstants.getChannelId())
        sb.append("&uid=").append(UserHelper.userInfo?.uid)
        sb.append("&username=").append(UserHelper.userInfo?.username)
        sb.append("&system=1&machine_code=").append(DeviceConstant.mathine_code)
        sb.append("&page=").append(currentPage)
        sb.append(SdkConstants.CLIENT_KEY)
        val api = RetrofitClient.api
        // The blocking progress dialog appears only for the first page, so loading later pages
        // does not cover the list.
        request(api.getGiftList(page = currentPage, type = mType, sign =  MD5Util.md5(sb.toString())), success = GiftListLoadedHandler(this),
            isShowDialog = currentPage <= 1, errorBlock = GiftListLoadFailedHandler(this))

    }

    /**
     * Starts at 1 and is read by getGiftList for both the signature and the request. onRefresh
     * resets it.
     */
    var currentPage = 1


    /**
     * Goes back to the first page and reloads the list.
     */
    fun onRefresh() {
        currentPage = 1
        getGiftList()
    }

    /**
     * Sent as the type parameter of the list request.
     */
    var mType = 0


    /**
     * Shows the floating home dialog before the base class handles back, so the user lands on that
     * menu.
     */
    override fun onBackPressed() {
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

    /**
     * Posts type 3 with the new pack id, signed over appid, target_id, type and uid.
     * NewGiftReadAction runs on a success code and receives the same red point entity.
     */
    private fun readGift() {
        val redPointEntity = FloatViewManager.getInstance().floatView.redPointEntity
        if (redPointEntity != null && redPointEntity.new_package_id > 0) {
            val sb = StringBuilder()
            sb.append("appid=").append(SdkConstants.APP_ID)
            sb.append("&target_id=").append(redPointEntity.new_package_id)
            sb.append("&type=").append("3")
            sb.append("&uid=").append(UserHelper.userInfo?.uid)
            sb.append(SdkConstants.CLIENT_KEY)
            val api = RetrofitClient.api
            request(api.readActivity(target_id = redPointEntity.new_package_id.toString(), type = 3, sign = MD5Util.getMD5(sb.toString())), isShowDialog = false, codeSuccessBlock = NewGiftReadAction(redPointEntity))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the registerReceiver call made in initView.
        mActivity?.unregisterReceiver(mGetGiftReceiver)
    }

    /**
     * Binds GiftEntity rows from the shared list. Item ids are simply positions.
     */
    inner class GiftAdapter(val giftList: MutableList<GiftEntity>) : BaseAdapter() {

        override fun getCount(): Int {
            return giftList.size
        }

        override fun getItem(position: Int): GiftEntity {
            return giftList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses convertView through a VHolder stored in its tag, so the findViewById lookups run
         * only when a row is first inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: VHolder
            var view = convertView
            if (convertView == null) {
                holder = VHolder()
                view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "mw_item_gift"), parent, false)
                holder.tvName = view!!.findViewById<TextView>(ResourceUtils.getViewId(mActivity, "mw_tv_gift_name"))
                holder.tvContent = view.findViewById<TextView>(ResourceUtils.getViewId(mActivity, "mw_tv_gift_content"))
                holder.tvProgress = view.findViewById<TextView>(ResourceUtils.getViewId(mActivity, "mw_tv_progress"))
                holder.tvGet = view.findViewById<TextView>(ResourceUtils.getViewId(mActivity, "mw_tv_get"))
                holder.pbGift = view.findViewById<ProgressBar>(ResourceUtils.getViewId(mActivity, "mw_pb_gift"))
                holder.llGiftProgress = view.findViewById<LinearLayout>(ResourceUtils.getViewId(mActivity, "mw_ll_gift_progress"))
                holder.tvGiftCode = view.findViewById<TextView>(ResourceUtils.getViewId(mActivity, "mw_tv_gift_code"))
                holder.llGiftCode = view.findViewById<LinearLayout>(ResourceUtils.getViewId(mActivity, "mw_ll_gift_code"))
                view.tag = holder
            } else {
                holder = view!!.tag as VHolder
            }
            val entity = giftList[position]
            holder.tvName?.let {
                it.text = entity.pack_name
            }
            holder.tvContent?.let {
                it.text = entity.pack_abstract
            }
            holder.tvProgress?.let {
                // Shows the share still unclaimed. For example, pack_counts 200 with
                // pack_used_counts 50 gives 150/200, shown as 75%. A zero total is shown as 0%
                // instead of dividing by zero.
                it.text = if (entity.pack_counts == 0) "0%" else getPercentStr(entity.pack_counts - entity.pack_used_counts, entity.pack_counts)
            }
            Logger.i("card", entity.card ?: "")
            // The code row and the progress row are complementary. A non-empty card shows only the
            // code, and a null or empty card shows only the progress.
            holder.llGiftCode?.let {
                it.visibility = if (entity.card != null && entity.card!!.isNotEmpty()) View.VISIBLE else View.GONE
            }
            holder.tvGiftCode?.let {
                it.text = "礼包码：" + entity.card
            }
            holder.llGiftProgress?.let {
                it.visibility = if (entity.card == null || entity.card!!.isEmpty()) View.VISIBLE else View.GONE
            }
            // The bar's max is the total count and its progress is the remaining count, matching
            // the percentage text.
            holder.pbGift?.let {
                it.max = entity.pack_counts
            }
            holder.pbGift?.let {
                it.progress = entity.pack_counts - entity.pack_used_counts
            }
            // Label, text color and background all switch on the same card check. Claimed rows get
            // the solid button and unclaimed rows get the outlined one.
            holder.tvGet?.let {
                it.text = if (entity.card == null || entity.card!!.isEmpty()) "领取" else "复制"
            }
            holder.tvGet?.let {
                it.setTextColor(ContextCompat.getColor(mActivity, ResourceUtils.getColorId(mActivity, if (entity.card == null || entity.card!!.isEmpty()) "mw_blue" else "mw_white")))
            }
            holder.tvGet?.let {
                it.background = ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, if (entity.card == null || entity.card!!.isEmpty()) "mw_shape_stroke_blue_6" else "mw_shape_solid_blue_4"))
            }
            holder.tvGet?.let {
                // A new listener is set on every bind, so a recycled row carries the position it
                // now shows.
                it.setOnClickListener(GiftGetClickListener(this, position))
            }
            return view!!
        }

        /**
         * A bound mobile number is required first. Without one, this shows a toast, opens the bind
         * dialog and closes the list. A row that already has a card just copies it to the
         * clipboard.
         */
        fun getGift(position: Int, entity: GiftEntity) {
            val userInfo = UserHelper.userInfo
            if (userInfo == null || userInfo.mobile == null || userInfo.mobile!!.isEmpty()) {
                showToast("请先绑定手机，再领取礼包")
                DialogUtils.showBindMobileDialog(mActivity, BindMobileDialog.FROM_GIFT_LIST)
                dismissAllowingStateLoss()
                return
            }
            if (entity.card != null && entity.card!!.isNotEmpty()) {
                entity.card?.copyToClipboard(mActivity)
                return
            }
            // Signed like the list request, but with pid in place of page and no system field.
            val sb = StringBuilder()
            sb.append("appid=").append(SdkConstants.APP_ID)
            sb.append("&channel=").append(SdkConstants.getChannelId())
            sb.append("&uid=").append(UserHelper.userInfo?.uid)
            sb.append("&username=").append(UserHelper.userInfo?.username)

            sb.append("&pid=").append(entity.id)
            sb.append("&machine_code=").append(DeviceConstant.mathine_code)

            sb.append(SdkConstants.CLIENT_KEY)
            // On success the returned code is copied to the clipboard and stored at position, and
            // the refresh flips the row to its code view.
            request(RetrofitClient.api.getGift(pid = entity.id, sign = MD5Util.md5(sb.toString())), success = {
                it.copyToClipboard(mActivity)
                mGiftDataList[position].card = it
                mGiftAdapter.notifyDataSetChanged()
            })
        }

        /**
         * Formats with no fraction digits, so 1 remaining of 3 gives 33.33… and is shown as 33%.
         * Grouping follows the default locale.
         */
        private fun getPercentStr(num: Int, total: Int): String {
            val numberFormat = NumberFormat.getInstance()
            numberFormat.maximumFractionDigits = 0
            return numberFormat.format(num.toDouble() / total.toDouble() * 100.0) + "%"
        }

        /**
         * Holds nullable view references, and each bind step skips any view that is missing from
         * the layout.
         */
        internal inner class VHolder {
            var tvName: TextView? = null
            var tvContent: TextView? = null
            var tvProgress: TextView? = null
            var tvGet: TextView? = null
            var pbGift: ProgressBar? = null
            var llGiftProgress: LinearLayout? = null
            var tvGiftCode: TextView? = null
            var llGiftCode: LinearLayout? = null
        }
    }
}
