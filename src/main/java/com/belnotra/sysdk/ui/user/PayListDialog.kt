/*
 * Shows a paged history of payments in a dialog. initData requests the first page, and the list
 * view's load-more callback requests each later page through the same getPayList. Rows are
 * appended to mPayDataList, which PayAdapter reads directly. currentPage moves forward only when a
 * page returns rows, so a failed request tries the same page again. The state label handles two
 * cases on the first page: a failure, which the user can tap to retry, and an empty history.
 */
package com.belnotra.sysdk.ui.user

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.PayHistoryEntity
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.LoadMoreListView

class PayListDialog : BaseDialog() {
    private val mTvState by lazy { findView<TextView>("mw_tv_state") }
    private val mwListView by lazy { findView<LoadMoreListView>("mw_listView") }
    /**
     * The adapter shares this list by reference. getPayList only appends to it, so pages pile up
     * in the order their requests succeed.
     */
    private val mPayDataList = arrayListOf<PayHistoryEntity>()
    private val mPayAdapter by lazy { PayAdapter(mPayDataList) }
    /**
     * The next page to request. It starts at 1, so after pages 1 and 2 have loaded it holds 3.
     */
    private var currentPage = 1//分页加载的页码

    override fun getLayoutName(): String {
        return "mw_pay_list"
    }

    override fun initView() {
        mwListView.adapter = mPayAdapter
        // Reaching the end of the list calls getPayList with whatever currentPage holds at that
        // moment.
        mwListView.setOnLoadMoreListener { getPayList() }
    }

    override fun initData() {
        getPayList()
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
    }

    override fun getDialogHeight(): Int {
        return ScreenUtils.dp2px(mActivity,280f)
    }

    /**
     * Opens the account dialog before the base handling closes this one.
     */
    override fun onBackPressed() {
        DialogUtils.showAccountDialog(mActivity)
        super.onBackPressed()
    }
    private fun getPayList() {//获取充值记录
        // The signed string joins appid, uid and page, then appends the client key with no
        // separator. If userInfo is null, Kotlin puts the text "null" in place of the uid.
        val signSource =
            "appid=" + SdkConstants.APP_ID + "&uid=" + UserHelper.userInfo?.uid + "&page=" + currentPage + SdkConstants.CLIENT_KEY
        request(
                RetrofitClient.api.getPayList(
                    page = currentPage,
                    sign = MD5Util.md5(signSource)
                ),
                //请求错误
                errorBlock = {
                    if (currentPage > 1) {
                        // A failure on a later page goes to the list footer and keeps the rows
                        // already loaded. Only a failure on the first page shows the state label,
                        // and tapping it requests page 1 again.
                        mwListView.loadMoreError()
                    } else {
                        mTvState.visibility = View.VISIBLE
                        mTvState.text = "加载失败，点我重试"
                        mTvState.setOnClickListener {
                            getPayList()
                        }
                    }
                },
                isShowDialog = currentPage <= 1,//是不是第一次请求
                //成功返回数据
                success = {
                    mwListView.setLoadCompleted()
                    mTvState.visibility = View.GONE
                    if (it.list.isNotEmpty()) {
                        // Advances only when rows came back, so an empty response does not skip a
                        // page.
                        currentPage++
                        mPayDataList.addAll(it.list)
                        mPayAdapter.notifyDataSetChanged()
                        // A page with fewer than 2 rows is treated as the last one, so scrolling
                        // to the end requests nothing more.
                        if (it.list.size < 2) mwListView.loadMoreEnd()
                    } else {
                        // An empty page after page 1 ends paging. An empty first page shows the
                        // no-records text and removes the retry listener left by an earlier
                        // failure.
                        if (currentPage > 1) {
                            //分页加载完成
                            mwListView.loadMoreEnd()
                        } else {
                            mTvState.text = "暂无充值记录"
                            mTvState.visibility = View.VISIBLE
                            mTvState.setOnClickListener(null)
                        }
                    }
                }
        )
    }


    /**
     * Holds the same list instance as mPayDataList, so notifyDataSetChanged is enough to show
     * appended pages.
     */
    inner class PayAdapter(val payList: List<PayHistoryEntity>) : BaseAdapter() {
        override fun getCount(): Int {
            return payList.size
        }

        override fun getItem(position: Int): PayHistoryEntity {
            return payList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: VHolder
            // Only new rows are inflated and have their views looked up. Recycled rows reuse the
            // holder stored in the view's tag.
            if (convertView == null) {
                holder = VHolder()
                view = LayoutInflater.from(mActivity)
                        .inflate(ResourceUtils.getLayoutId(mActivity, "mw_item_pay"), parent, false)
                holder.tvProduct =
                        view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_product"))
                holder.tvTime = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_time"))
                holder.tvMoney = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_money"))
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as VHolder
            }
            holder.tvProduct?.text = payList[position].productNAME
            holder.tvTime?.text = payList[position].create_time
            // Adds a leading minus sign to the amount, so a money value of 6 shows as "-6".
            holder.tvMoney?.text = "-" + payList[position].money
            return view
        }

        /**
         * Caches the three text views of one row so that recycled rows skip findViewById.
         */
        inner class VHolder {
            var tvProduct: TextView? = null
            var tvTime: TextView? = null
            var tvMoney: TextView? = null
        }

    }

}
