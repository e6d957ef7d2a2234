/*
 * Builds the rows of a daily task list: each shows the reward, the task name, today's progress
 * against its limit, an icon and an action button. A task that is complete or of pay type gets a
 * greyed, inert button. Any other task's button calls toMWTaskPage. If the companion package is
 * installed, that method opens its task activity with this game's package name and the current
 * login details. Otherwise it offers a download dialog whose confirm button opens a web page.
 */
package com.belnotra.sysdk.ui.adapter

import com.squareup.picasso.Picasso

import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.TaskItemEntity
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.CommonDialog

class TaskAdapter(private val mActivity: Activity, private val taskList: List<TaskItemEntity>) :
    BaseAdapter() {

    override fun getCount(): Int {
        return taskList.size
    }

    override fun getItem(position: Int): TaskItemEntity {
        return taskList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val holder: VHolder
        if (view == null) {
            holder = VHolder()
            view = LayoutInflater.from(mActivity)
                .inflate(ResourceUtils.getLayoutId(mActivity, "mw_item_task"), parent, false)
            holder.tvIntegral =
                view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_integral"))
            holder.tvName = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_name"))
            holder.tvTask = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_task"))
            holder.tvTimes = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_times"))
            holder.ivTask = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_iv_task"))
            view.tag = holder
        } else {
            holder = view.tag as VHolder
        }
        // The row's state comes only from the entity, so every field and the click listener are
        // rewritten on each bind to overwrite what a recycled row held.
        val entity = taskList[position]
        holder.tvIntegral?.text = "+" + entity.amounts + "魔豆"
        holder.tvName?.text = entity.task_name
        holder.tvTimes?.text = "今日完成" + entity.complete_num + "/" + entity.daily_reward_nums
        // Complete and pay-type tasks share one look: grey background and grey text. Only the
        // label below tells them apart.
        holder.tvTask?.background = ContextCompat.getDrawable(
            mActivity,
            ResourceUtils.getDrawableId(
                mActivity,
                if (entity.isCompleteTask() || entity.isPayType()) "mw_shape_task_no_complete" else "mw_common_btn_blue_bg"
            )
        )
        holder.tvTask?.setTextColor(
            ContextCompat.getColor(
                mActivity, ResourceUtils.getColorId(
                    mActivity,
                    if (entity.isCompleteTask() || entity.isPayType()) "mw_BDBDBD" else "mw_white"
                )
            )
        )
        // Completion is checked first, so a completed pay-type task reads "已完成" rather than "未完成".
        holder.tvTask?.text = when {
            entity.isCompleteTask() -> "已完成"
            entity.isPayType() -> "未完成"
            else -> "去领取"
        }
        // The listener repeats the same test the styling uses, so tapping a greyed button does
        // nothing.
        holder.tvTask?.setOnClickListener {
            if (!entity.isCompleteTask() && !entity.isPayType()) {
                toMWTaskPage()
            }
        }

        // An empty img_url is turned into null so that Picasso skips the request and shows the
        // placeholder rather than rejecting an empty path.
        Picasso.with(mActivity).load(entity.img_url.ifEmpty { null })
            .placeholder(ResourceUtils.getColorId(mActivity, "mw_placeholder"))
            .into(holder.ivTask, null)
        return view
    }

    /**
     * Non-cancelable confirm dialog; the listener receives the confirm button and the dialog, and
     * must dismiss the dialog itself.
     */
    private fun showDownloadMwzsDialog(confirmListener: (TextView, CommonDialog) -> Unit) {
        DialogUtils.showCommonDialog(
            mActivity,
            "温馨提示",
            "确认下载魔玩助手？",
            false,
            "下载APP",
            confirmListener
        )
    }

    /**
     * Tries to open a specific activity in the companion package. Any exception during setup or
     * launch falls back to launching that app's default entry point, and if the package is absent
     * the user is asked to download it.
     */
    fun toMWTaskPage() {
        if (AppUtils.checkAppInstalled(mActivity, "com.shanling.mwzs")) {
            try {
                val intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setClassName(
                    "com.shanling.mwzs",
                    "com.shanling.mwzs.ui.mine.integral.IntegralTodayTaskActivity"
                )
                intent.putExtra("game_package_name", mActivity.packageName)
                // The stored password of the last logged-in user is added only when read-storage
                // permission is granted. The database helper is opened just for this lookup and
                // then closed.
                if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                    val dao = UserInfoDao(mActivity)
                    val userInfo = dao.lastLoginUserInfo
                    intent.putExtra("sdk_pwd", userInfo.pwd);
                    dao.closeDataBase()
                }
                // Username and mobile come from UserHelper and are passed as null when no user is
                // held there.
                intent.putExtra("sdk_user_name", UserHelper.userInfo?.username)
                intent.putExtra("sdk_mobile", UserHelper.userInfo?.mobile)
                mActivity.startActivity(intent)
            } catch (e: Exception) {
                AppUtils.launchApp(mActivity, "com.shanling.mwzs")
            }
        } else {
            showDownloadMwzsDialog { _, dialog ->
                dialog.dismissAllowingStateLoss()
                // On confirm the dialog closes first, then box_url from the repository opens in a
                // web view or browser.
                AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().box_url, false)
            }
        }
    }

    inner class VHolder {
        var tvIntegral: TextView? = null
        var tvName: TextView? = null
        var tvTask: TextView? = null
        var tvTimes: TextView? = null
        var ivTask: ImageView? = null
    }
}
