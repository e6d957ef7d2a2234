/*
 * Shows the signed-in user's sub-accounts and lets them add one, log in as one, or switch
 * accounts. initData copies the list from UserHelper.userInfo into mSmallUsernameList, which
 * ListAdapter reads by reference, so any change to that list needs notifyDataSetChanged. Tapping a
 * row calls smallUsernameLogin, which sends a signed request. On success it hands the result to
 * UserHelper and closes; on failure it picks a follow-up dialog from the error kind. Switching
 * asks for confirmation, logs out and notifies the host through CallbackManager.
 */
package com.belnotra.sysdk.ui.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.CommonDialog2

class SmallUsernameDialog : BaseDialog() {

    companion object {
        fun newInstance(): SmallUsernameDialog {
            return SmallUsernameDialog()
        }
    }

    /**
     * Returned by getCancelAble and never set to true here, so BaseDialog always gets false.
     */
    private var cancelAble = false
    private val mwListView: ListView by lazy { findView<ListView>("mw_listView") }
    /**
     * The same list instance backs the adapter and supplies row indices for smallUsernameLogin.
     */
    val mSmallUsernameList = ArrayList<SmallUsername>()
    private val mListAdapter by lazy { ListAdapter(mSmallUsernameList) }

    override fun getCancelAble(): Boolean {
        return cancelAble
    }

    private fun showAddSmallUsernameDialog() {
        // With 10 entries already, only the toast is shown and the add dialog never opens.
        if (mSmallUsernameList.size < 10) {
            val addSmallUsernameDialog = AddSmallUsernameDialog()
            addSmallUsernameDialog.setAddSmallUsernameSuccess {
                // The add dialog returns the full list, so it replaces the current contents rather
                // than appending one entry.
                mSmallUsernameList.clear()
                mSmallUsernameList.addAll(it)
                mListAdapter.notifyDataSetChanged()
            }
            addSmallUsernameDialog.show(mActivity)
        } else {
            showToast("最多只能创建10个小号")
        }
    }

    private fun smallUsernameLogin(position: Int) {
        val smallUsername = mSmallUsernameList[position]
        // Fields are joined in a fixed order and CLIENT_KEY is appended with no separator, so the
        // hash depends on this exact string. If userInfo is null, its uid and token render as the
        // text "null".
        var sign =
            "uid=" + UserHelper.userInfo?.uid + "&app_uid=" + smallUsername.app_uid + "&token=" + UserHelper.userInfo?.token + "&appid=" + SdkConstants.APP_ID + "&system=1&machine_code=" + DeviceConstant.mathine_code + SdkConstants.CLIENT_KEY
        // Only the hash is sent, alongside app_uid.
        sign = MD5Util.getMD5(sign)
        // Error checks run top to bottom and the first match wins. isShowDialog = false is passed,
        // so request is told not to show its dialog.
        request(
            RetrofitClient.api.smallUsernameLogin(app_uid = smallUsername.app_uid, sign = sign),
            errorBlock = {
                if (it.isSmallLoginNotRealNameOver1h()) {
                    // Trial time exceeded: this dialog closes first, then a two-button prompt
                    // offers to exit or to verify the real name for this sub-account.
                    dismissAllowingStateLoss()
                    DialogUtils.showCommonDialog2(mActivity,
                        "试玩模式结束",
                        "你已经试玩超过${Config.initEntity?.try_play_duration}小时，根据国家规定，需要进行实名登记才能继续玩游戏，请进行实名登记。",
                        "退出游戏",
                        "去认证",
                        { _: TextView, dialog: CommonDialog2 ->
                            dialog.dismissAllowingStateLoss()
                            // The fallback runs only when exitGameCallback is null, because
                            // onExitGame returning Unit is never null.
                            CallbackManager.instance.exitGameCallback?.onExitGame() ?: AppUtils.exitGame()
                        }
                    ) { _: TextView, dialog: CommonDialog2 ->
                        dialog.dismissAllowingStateLoss()
                        DialogUtils.showRealNameDialog(
                            mActivity,
                            smallUsername,
                            showLater = false
                        )
                    }
                } else if (it.isNeedRealName()) {
                    dismissAllowingStateLoss()
                    // FORCE_REAL_NAME takes priority; otherwise VISITOR_MODEL decides whether
                    // showLater is true or the defaults are used.
                    if (Config.FORCE_REAL_NAME) {
                        DialogUtils.showRealNameDialog(
                            mActivity,
                            smallUsername,
                            RealNameDialog.FROM_LOGIN_FORCE_LOGIN,
                            false
                        )
                    } else {
                        if (Config.VISITOR_MODEL) {
                            DialogUtils.showRealNameDialog(
                                mActivity,
                                smallUsername,
                                showLater = true
                            )
                        } else {
                            DialogUtils.showRealNameDialog(
                                mActivity,
                                smallUsername
                            )
                        }
                    }
                } else if (it.isTokenOutDate()) {
                    // An expired token logs the user out and reopens the login dialog.
                    dismissAllowingStateLoss()
                    UserHelper.logout()
                    DialogUtils.showLoginDialog(mActivity)
                } else if (it.isNotYetOpenService()) {
                    dismissAllowingStateLoss()
                    DialogUtils.showCustomNoticeDialog(mActivity, it.msg)
                } else if (it.isUnderAgeCantLogin()) {
                    // Unlike the branches above, this one leaves this dialog open beneath the
                    // anti-addiction dialog.
                    DialogUtils.showAntiAddictionDialog(mActivity, "防沉迷限制", it.msg, true)
                } else {
                    // Any other error only shows its message, and the list stays open for another
                    // try.
                    showToast(it.msg)
                }
            },
            isShowDialog = false,
            success = {
                UserHelper.smallUsernameLoginSuccess(it)
                if (it.isShowNoticeDialog()) {
                    // The notice dialog is shown before this dialog is dismissed.
                    DialogUtils.showNoticeDialog(mActivity)
                }
                dismissAllowingStateLoss()
            }
        )
    }

    private fun switchAccount() {
        // On confirm, the steps run in order: close the prompt, log out, notify the host, then
        // close this dialog.
        DialogUtils.showCommonDialog(mActivity, "切换账号", "确定切换账号？") { _: TextView, commonDialog: CommonDialog ->
            commonDialog.dismissAllowingStateLoss()
            UserHelper.logout()
            CallbackManager.instance.switchAccountCallback?.onSwitchAccount()
            dismissAllowingStateLoss()
        }
    }

    override fun getLayoutName(): String {
        return "mw_small_username"
    }

    override fun initData() {
        mwListView.adapter = mListAdapter
        // If userInfo or its list is null, the list stays empty.
        UserHelper.userInfo?.let {
            it.list?.let { smallUsernameList ->
                mSmallUsernameList.addAll(smallUsernameList)
            }
        }
    }

    override fun initListener() {
        setClickListener("mw_switch_account") {
            switchAccount()
        }
        setClickListener("mw_tv_small_username_tips") {
            // The notice says each game allows at most 10 sub-accounts, which cannot be deleted or
            // changed. This matches the limit checked in showAddSmallUsernameDialog.
            val content = """1.每个游戏最多可创建10个小号，不可删除或修改。"""
            DialogUtils.showCommonDialog(mActivity, "创建小号须知", content, false) { _: TextView, commonDialog: CommonDialog ->
                commonDialog.dismissAllowingStateLoss()
            }
        }
        setClickListener("mw_tv_add_small_username") {
            showAddSmallUsernameDialog()
        }
    }

    override fun initView() {
        val textView: TextView = findView<TextView>("mw_tv_username")
        textView.setText(UserHelper.userInfo?.username)
        // The position indexes mSmallUsernameList directly, which stays aligned because the
        // adapter reads the same list.
        mwListView.setOnItemClickListener { _, _, position, _ ->
            smallUsernameLogin(position)
        }
    }

    inner class ListAdapter(val smallUsernameList: List<SmallUsername>) : BaseAdapter() {
        override fun getCount(): Int {
            return smallUsernameList.size
        }

        override fun getItem(position: Int): SmallUsername {
            return smallUsernameList[position]
        }

        /**
         * Ids are positions, so they are not stable when the list is replaced.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var holder: VHolder
            var view: View
            // Inflate a row and cache its TextView in a holder only when no recycled view is
            // given; a recycled view reuses the holder stored in its tag.
            if (convertView == null) {
                holder = VHolder()
                view = LayoutInflater.from(mActivity).inflate(
                    ResourceUtils.getLayoutId(mActivity, "mw_item_small_username"),
                    parent,
                    false
                )
                holder.textView = view.findViewById<TextView>(ResourceUtils.getViewId(mActivity, "mw_tv_username"))
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as VHolder
            }
            // Rows show nick_name, while the header set in initView shows the main account's
            // username.
            holder.textView?.text = smallUsernameList[position].nick_name

            return view
        }

        inner class VHolder {
            var textView: TextView? = null
        }
    }
}
