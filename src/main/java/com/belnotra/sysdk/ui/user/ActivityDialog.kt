/*
 * Shows a paged list of activity and announcement entries in a dialog, and opens a detail dialog
 * when an entry is tapped. initData fetches page 1, and each later page is fetched when the list
 * asks to load more. Both go through getActivityList, which reads `top` on the first page and
 * `list` after that. Results are appended to mActivityDataList, the same list the adapter reads,
 * and currentPage moves forward only after a non-empty page.
 */
package com.belnotra.sysdk.ui.user

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.ActivityEntity
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.DateFormatUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.LoadMoreListView

class ActivityDialog : BaseDialog() {
    private val mwListView by lazy {
        findView<LoadMoreListView>("mw_listView")
    }
    private val mTvState by lazy {
        findView<TextView>("mw_tv_state")
    }
    /**
     * This is the same instance passed to ActivityAdapter, so adding to it and then calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private val mActivityDataList = arrayListOf<ActivityEntity>()
    private val mActivityAdapter by lazy { ActivityAdapter(mActivityDataList) }
    /**
     * Maps each level to an eight-digit color, alpha first. Levels missing here give null, and
     * getShape then uses its fallback color.
     */
    private val levelColorMap = mapOf(
        1 to "#cdFF7A00",
        2 to "#cd00DABF",
        3 to "#cdA870FF",
        4 to "#cd0092FF",
        5 to "#cdF7B500"
    )

    /**
     * The page number sent in the next request. A failed or empty load leaves it as it is, so a
     * retry asks for the same page again.
     */
    private var currentPage = 1
    private var newId = ""

    override fun getLayoutName() = "mw_activity_list"

    /**
     * When SCREEN_TYPE is 1, the height comes from the screen width (1000 px gives 850). Otherwise
     * it is half the screen height.
     */
    override fun getDialogHeight(): Int {
        return if (SdkConstants.SCREEN_TYPE == 1) {
            (SdkConstants.getScreenWith() * 0.85f).toInt()
        } else {
            (SdkConstants.getScreenHeight() * 0.5f).toInt()
        }
    }

    override fun initView() {
        findView<TextView>("mw_tv_title").text = "活动公告"
        findView<TextView>("mw_tv_state").text = "暂无活动"
        mwListView.adapter = mActivityAdapter
        mwListView.setOnLoadMoreListener(object : LoadMoreListView.OnLoadMoreListener {
            override fun onLoadMore() {
                getActivityList()
            }
        })

        // The position indexes mActivityDataList directly, which stays valid because the adapter
        // reads that same list. The list dialog closes once the detail dialog is shown.
        mwListView.onItemClickListener = AdapterView.OnItemClickListener {
                parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            DialogUtils.showActivityDetailDialog(mActivity, mActivityDataList[position])
            dismissAllowingStateLoss()
        }
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }

        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        // The float home dialog is shown before the base class handles the back press.
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

    override fun initData() {
        getActivityList()
    }

    /**
     * Clears the repository's new-activity flag only when every entry is marked read. One unread
     * entry keeps the flag as it is.
     */
    private fun checkLastVisible(top: List<ActivityEntity>, newId: String?) {
        var noNewActivity = true
        for (activityEntity in top) {
            if (!activityEntity.isRead) {
                noNewActivity = false
            }
        }

        if (noNewActivity) {
            SdkRepositoryInterface.getInstance().setHasNewActivity(false)
        }
    }

    private fun getActivityList() {
        // Request signature: MD5 of the query parameters followed by the client key
        val signSourceStr = "appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}&page=${currentPage}${SdkConstants.CLIENT_KEY}"
        // The blocking progress dialog is shown only for the first page. Later pages rely on the
        // list's own load-more footer.
        request(RetrofitClient.api.getActivityList(currentPage, sign = MD5Util.md5(signSourceStr)), success = {
            mwListView.setLoadCompleted()
            mTvState.visibility = View.GONE
            if (currentPage <= 1) {
                // The first page's entries come from `top`. Later pages read `list` instead.
                if (!it.top.isNullOrEmpty()) {
                    currentPage++
                    mActivityDataList.addAll(it.top!!)
                    mActivityAdapter.notifyDataSetChanged()

                    // is_new_id is force-unwrapped here, so a null value throws inside the success
                    // callback.
                    newId = it.is_new_id!!
                    checkLastVisible(it.top!!, newId)
                } else {
                    // A first page with no entries shows a message and removes any retry click
                    // left over from an earlier failure.
                    mTvState.text = "暂无数据"
                    mTvState.visibility = View.VISIBLE
                    mTvState.setOnClickListener(null)
                }
            } else {
                if (it.list.isNullOrEmpty()) {
                    // An empty later page tells the list there is nothing more to load, which ends
                    // paging.
                    mwListView.loadMoreEnd()
                } else {
                    currentPage++
                    mActivityDataList.addAll(it.list!!)
                    mActivityAdapter.notifyDataSetChanged()
                }
            }
        }, isShowDialog = currentPage <= 1, errorBlock = {
            mwListView.setLoadCompleted()
            if (currentPage > 1) {
                // A failed later page only marks the footer as failed. A failed first page turns
                // the state text into a retry button that repeats the same request.
                mwListView.loadMoreError()
            } else {
                mTvState.visibility = View.VISIBLE
                mTvState.text = "加载失败，点我重试"
                mTvState.setOnClickListener {
                    getActivityList()
                }
            }
        })
    }

    inner class ActivityAdapter(private val activityList: MutableList<ActivityEntity>) : BaseAdapter() {
        override fun getCount(): Int = activityList.size

        override fun getItem(position: Int): ActivityEntity = activityList[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: VHolder
            // A new row is inflated only when there is no recycled view. Recycled rows reuse the
            // holder stored in their tag, which skips the id lookups.
            if (convertView == null) {
                holder = VHolder()
                view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "mw_item_activity"), parent, false)
                holder.tvTitle = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_title"))
                holder.tvTime = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_time"))
                holder.tvTag = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_tag"))
                holder.redPoint = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_red_point"))
                view.tag = holder
            } else {
                holder = convertView.tag as VHolder
                view = convertView
            }

            val entity = activityList[position]
            holder.tvTitle?.text = entity.title
            // Levels 0 and 9 get a publish-time label and every other level gets an activity-time
            // label. Level 9 treats add_time as seconds, so 1700000000 becomes 1700000000000 ms
            // before formatting. Level 0 shows add_time as it is, and other levels show start_time
            // 至 end_time.
            holder.tvTime?.text = (when (entity.level) {
                0 -> "发布时间："
                9 -> "发布时间："
                else -> "活动时间："
            }) + when (entity.level) {
                9 -> DateFormatUtils.formatTimeStamp(entity.add_time.toLong() * 1000, "yyyy-MM-dd HH:mm:ss")
                0 -> entity.add_time
                else -> "${entity.start_time} 至 ${entity.end_time}"
            }

            // An unmapped level such as 9 or 0 passes null, so the tag gets the fallback color.
            holder.tvTag?.background = getShape(levelColorMap[entity.level])
            holder.tvTag?.text = when (entity.level) {
                1 -> "节日活动"
                2 -> "开服活动"
                3 -> "独家活动"
                4 -> "转游活动"
                5 -> "充值活动"
                9 -> "游戏攻略"
                else -> "公告"
            }

            // The red dot marks unread entries.
            holder.redPoint?.visibility = if (entity.isRead) View.GONE else View.VISIBLE
            return view
        }

        inner class VHolder {
            var tvTitle: TextView? = null
            var tvTime: TextView? = null
            var tvTag: TextView? = null
            var redPoint: View? = null
        }
    }

    /**
     * Builds a fill-color background with 2 dp rounded corners, using the fallback color when
     * colorString is null.
     */
    private fun getShape(colorString: String?): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(Color.parseColor(colorString ?: "#2D9E98"))
        drawable.cornerRadius = ScreenUtils.dp2px(mActivity, 2f).toFloat()
        return drawable
    }
}
