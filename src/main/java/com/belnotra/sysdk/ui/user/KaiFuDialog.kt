/*
 * Shows a paged list of server-opening entries inside a dialog and fetches each page with a signed
 * API request. initData loads the first page, and the list's load-more callback loads later pages
 * through the same getKaiFuList. Each successful non-empty response appends to mKaiFuDataList,
 * which the adapter reads directly, and advances currentPage. The mw_tv_state text view doubles as
 * the empty, error and retry indicator for the first page only.
 */
package com.belnotra.sysdk.ui.user

import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.KaiFuEntity
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.utils.TimeUtils
import com.belnotra.sysdk.widget.LoadMoreListView

import java.util.ArrayList

class KaiFuDialog : BaseDialog() {

    private val mwListView: LoadMoreListView by lazy { findView<LoadMoreListView>("mw_listView") }
    private val mTvState: TextView by lazy { findView<TextView>("mw_tv_state") }

    /**
     * The adapter is built on this same list instance, so entries added here reach the adapter
     * once notifyDataSetChanged is called.
     */
    val mKaiFuDataList = ArrayList<KaiFuEntity>()

    private val mKaiFuAdapter: KaiFuAdapter by lazy { KaiFuAdapter(mKaiFuDataList) }

    /**
     * 当前页
     */
    private var currentPage = 1

    override fun getLayoutName() = "mw_common_list"

    override fun getDialogHeight() = ScreenUtils.dp2px(mActivity, 320f)

    override fun initData() {
        getKaiFuList()
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
    }

    /**
     * The load-more listener reuses currentPage, so a trigger before the first page succeeds
     * re-requests page 1.
     */
    override fun initView() {
        findView<TextView>("mw_tv_title").text = "开服信息"
        findView<TextView>("mw_tv_state").text = "暂无数据"

        mwListView.adapter = mKaiFuAdapter
        mwListView.setOnLoadMoreListener {
            getKaiFuList()
        }
    }

    /**
     * The floating home dialog is shown before the base back handling runs.
     */
    override fun onBackPressed() {
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

    internal fun getKaiFuList() {
        Log.i("getKaiFuList", "getKaiFuList")
        // The client key is appended with no separator; for page 3 the signed string is "appid="
        // plus the app id, then "&page=3", then the key.
        val paramStr = "appid=${SdkConstants.APP_ID}&page=${currentPage}${SdkConstants.CLIENT_KEY}"

        // The blocking progress dialog is requested only for the first page; later pages rely on
        // the list's own load-more footer.
        request(
            RetrofitClient.api.getKaiFu(currentPage, sign = MD5Util.md5(paramStr)),
            isShowDialog = (currentPage <= 1),
            errorBlock = {
                mwListView.setLoadCompleted()
                if (currentPage > 1) {
                    // A failed later page goes to the list's load-more error state and leaves
                    // currentPage unchanged, so the next load-more retries the same page.
                    mwListView.loadMoreError()
                } else {
                    // A failed first page turns the state text into a retry button that calls this
                    // method again.
                    mTvState.visibility = View.VISIBLE
                    mTvState.text = "加载失败，点我重试"
                    mTvState.setOnClickListener {
                        getKaiFuList()
                    }
                }
            },
            success = {
                //关闭loadmore
                mwListView.setLoadCompleted()
                mTvState.visibility = View.GONE

                if (it.list.isNullOrEmpty()) {
                    if (currentPage <= 1) {
                        mTvState.text = "暂无数据"
                        mTvState.visibility = View.VISIBLE
                        // Clearing the listener stops the empty-state text from still acting as
                        // the retry button set by an earlier error.
                        mTvState.setOnClickListener(null)
                    } else {
                        // An empty later page marks the end, so the list stops asking for more.
                        mwListView.loadMoreEnd()
                    }
                } else {
                    // The tip header is added only when page 1 returns data, because currentPage
                    // moves past 1 right after.
                    if (currentPage == 1) {
                        //增加提示
                        mwListView.addHeaderView(TextView(mActivity).apply {
                            text = "仅供参考，具体开服信息以游戏实际开服为准"
                            textSize = 12f
                            setTextColor(ContextCompat.getColor(mActivity, ResourceUtils.getColorId(mActivity, "mw_text_tips")))
                            setPadding(
                                ScreenUtils.dp2px(mActivity, 14f),
                                ScreenUtils.dp2px(mActivity, 14f),
                                ScreenUtils.dp2px(mActivity, 14f), 0
                            )
                        })
                    }
                    // The page advances only after a non-empty response, so empty or failed pages
                    // are requested again with the same number.
                    currentPage++

                    mKaiFuDataList.addAll(it.list)
                    mKaiFuAdapter.notifyDataSetChanged()
                }
            }
        )
    }

    /**
     * Reads the outer mKaiFuDataList by reference, so it never holds its own copy of the entries.
     */
    inner class KaiFuAdapter(val kaiFuList: List<KaiFuEntity>) : BaseAdapter() {
        override fun getCount() = kaiFuList.size

        override fun getItem(position: Int) = kaiFuList[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            //1.复用convertView
            //2.设置数据
            var holder: VHolder
            var view: View
            // New rows are inflated and their views looked up once, then the holder is kept in the
            // view's tag; recycled rows cast that tag back, so every row view must come from this
            // branch.
            if (convertView == null) {
                holder = VHolder()
                view = LayoutInflater.from(mActivity).inflate(
                    ResourceUtils.getLayoutId(
                        mActivity,
                        "mw_item_kaifu"
                    ), parent, false
                )
                //初始化控件
                holder.tvTime = view.findViewById(
                    ResourceUtils.getViewId(
                        mActivity,
                        "mw_tv_time"
                    )
                )
                holder.tvDate = view.findViewById(
                    ResourceUtils.getViewId(
                        mActivity,
                        "mw_tv_date"
                    )
                )
                holder.tvServerName = view.findViewById(
                    ResourceUtils.getViewId(
                        mActivity,
                        "mw_tv_server_name"
                    )
                )
                holder.llContent = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_ll_content"))
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as VHolder
            }
            val kaifuInfo = kaiFuList[position]

            Logger.i("kaiFutList", "${TimeUtils.isToday(kaifuInfo.start_time)}")
            //设置具体的数据
            holder.tvDate?.text = kaifuInfo.ymd
            holder.tvTime?.text = kaifuInfo.hi
            holder.tvServerName?.text = kaifuInfo.server_name
            // Entries whose start_time is today get the blue server-name shape and the today row
            // background; all other entries get the not-started shape and the grey background.
            holder.tvServerName?.background = ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, if (TimeUtils.isToday(kaifuInfo.start_time)) "mw_shape_solid_blue_4" else "mw_shape_bg_kaifu_no_start"))
            holder.llContent?.background = ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, if (TimeUtils.isToday(kaifuInfo.start_time)) "mw_shape_bg_kaifu_today" else "mw_shape_f5f5f5_4"))
            return view
        }

        /**
         * Caches the row's looked-up views. The fields stay nullable because findViewById may not
         * find the named ids, and the safe calls above then skip those views.
         */
        inner class VHolder {
            var tvTime: TextView? = null
            var tvDate: TextView? = null
            var tvServerName: TextView? = null
            var llContent: LinearLayout? = null
        }
    }

}
