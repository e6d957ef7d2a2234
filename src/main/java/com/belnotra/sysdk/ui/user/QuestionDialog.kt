/*
 * Shows a frequently-asked-questions dialog. initData fetches question groups and adds one
 * clickable TextView per question to the content layout. Tapping a question appends the question
 * and its answer to a chat-style list. MsgAdapter picks one of two layouts by the pair's boolean
 * and fills in the question text or the HTML answer. Going back reopens the floating home dialog
 * before dismissing.
 */
package com.belnotra.sysdk.ui.user

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.entity.QuestionEntity
import com.belnotra.sysdk.http.AppRetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils

/**
 * 常见问题：选择问题后，右侧显示问题，左侧显示回答
 */
class QuestionDialog : BaseDialog() {

    private val mwListView by lazy { findView<ListView>("mw_listView") }
    private val mLlContent by lazy { findView<LinearLayout>("mw_ll_content") }

    /**
     * first: 是否右侧（提问），second: 问题
     */
    private val mMsgList = arrayListOf<Pair<Boolean, QuestionEntity>>()
    /**
     * Wraps mMsgList itself, so adding to the list and notifying is enough to refresh.
     */
    private val mMsgAdapter by lazy { MsgAdapter(mMsgList) }

    override fun getLayoutName(): String = "mw_question"

    override fun getDialogHeight(): Int = ScreenUtils.dp2px(mActivity, 320f)

    override fun initView() {
        findView<TextView>("mw_tv_title").text = "常见问题"
        mwListView.adapter = mMsgAdapter
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
    }

    override fun initData() {
        // The content list is rebuilt from scratch on each response, with earlier views removed
        // first.
        request(AppRetrofitClient.api.getQuestionData()) { dataList ->
            mLlContent.removeAllViews()
            dataList.forEach { data ->
                data.list.forEach { question ->
                    mLlContent.addView(TextView(mActivity).apply {
                        text = question.name
                        val padding = ScreenUtils.dp2px(mActivity, 8f)
                        setPadding(padding, padding, padding, padding)
                        setOnClickListener { ask(question) }
                    })
                }
            }
        }
    }

    private fun ask(question: QuestionEntity) {
        // Each tap adds two rows, the question on the right and then its answer, even if the same
        // question was asked before.
        mMsgList.add(Pair(true, question))
        mMsgList.add(Pair(false, question))
        mMsgAdapter.notifyDataSetChanged()
        // Scrolls to the newest row, the answer.
        mwListView.setSelection(mMsgList.size - 1)
    }

    override fun onBackPressed() {
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

    inner class MsgAdapter(private val msgList: List<Pair<Boolean, QuestionEntity>>) : BaseAdapter() {
        override fun getCount(): Int = msgList.size

        override fun getItem(position: Int): Pair<Boolean, QuestionEntity> = msgList[position]

        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * Two view types make ListView recycle each layout separately, so convertView always
         * matches the row's side.
         */
        override fun getViewTypeCount(): Int = 2

        /**
         * Type 1 is the right-hand question row, 0 the answer row.
         */
        override fun getItemViewType(position: Int): Int = if (msgList[position].first) 1 else 0

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val isRight = msgList[position].first
            val question = msgList[position].second
            val view = convertView ?: LayoutInflater.from(mActivity).inflate(
                ResourceUtils.getLayoutId(mActivity, if (isRight) "mw_item_question_right" else "mw_item_question"),
                parent, false
            )
            // Both layouts must contain mw_tv_msg; mw_qu_name is looked up only in the answer
            // layout.
            val tvMsg = view.findView<TextView>("mw_tv_msg")
            if (isRight) {
                tvMsg.text = question.name
            } else {
                view.findView<TextView>("mw_qu_name").text = question.name
                // Renders the answer content's HTML markup.
                tvMsg.text = Html.fromHtml(question.content)
            }
            return view
        }
    }
}
