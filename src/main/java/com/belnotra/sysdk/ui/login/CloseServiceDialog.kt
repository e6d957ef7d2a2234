/*
 * Shows a notice that cannot be dismissed by cancelling, telling the player the game has stopped
 * operating, with two choices: quit the game or switch to the app named by
 * Constant.MWZS_PACKAGE_NAME. initView sets the fixed titles and shows the quit control.
 * initListener wires both clicks and builds the content text. If that app is missing, a second
 * confirm dialog offers to open SdkRepositoryInterface's box_url instead.
 */
package com.belnotra.sysdk.ui.login

import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.SpannableStringUtils
import com.belnotra.sysdk.widget.CommonDialog

/**
 * 关服弹窗
 */
class CloseServiceDialog : BaseDialog() {

    override fun getLayoutName(): String = "mw_custom_notice"

    override fun getCancelAble(): Boolean = false

    override fun initData() {

    }

    override fun initListener() {
        setClickListener("mw_tv_right_title") {
            //退出游戏
            mActivity.finish()
            AppUtils.exitGame()
        }
        setClickListener("mw_tv_dismiss") {
            if (AppUtils.checkAppInstalled(mActivity, Constant.MWZS_PACKAGE_NAME)) {//说明安装了
                // getLaunchIntentForPackage can return null even for an installed package, such as
                // one with no launcher activity, so the extra and the start are null-guarded and
                // the click then does nothing.
                val intent = mActivity.packageManager.getLaunchIntentForPackage(Constant.MWZS_PACKAGE_NAME)
                // Marks this launch as coming from the close-service notice so the receiving app
                // can tell it apart.
                intent?.putExtra("is_from_bt_close_service", true)
                intent?.let { mActivity.startActivity(it) }
            } else {
                // The confirm dialog is dismissed before the browser opens, so it is not left on
                // screen behind the web page.
                showDownloadMwzsDialog("安装魔玩助手APP<br>体验海量精品游戏<br>是否前去下载？") { _, dialog ->
                    dialog.dismissAllowingStateLoss()
                    //打开魔玩助手下载
                    AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().box_url)
                }
            }
        }
        // Only the bracketed middle segment is coloured, using the mw_blue colour resource looked
        // up by name.
        findView<TextView>("mw_tv_content").text = SpannableStringUtils.getBuilder("相识的时间总是短暂且美好！\n该游戏已停止运营！\n点击下方")
            .append("【前往魔玩助手】").setForegroundColor(ContextCompat.getColor(mActivity, ResourceUtils.getColorId(mActivity, "mw_blue")))
            .append("体验更多精品游戏！").create()
    }

    /**
     * 提示下载魔玩助手的弹窗
     */
    fun showDownloadMwzsDialog(content: String, listener: (TextView, CommonDialog) -> Unit) {
        DialogUtils.showCommonDialog(mActivity, "温馨提示", content, confirmText = "下载APP", confirmListener = listener)
    }

    override fun initView() {
        findView<View>("mw_tv_right_title").visible()
        findView<TextView>("mw_tv_content").gravity = Gravity.CENTER
        findView<TextView>("mw_tv_title").text = "温馨提示"
        findView<TextView>("mw_tv_dismiss").text = "前往魔玩助手"
    }

}
