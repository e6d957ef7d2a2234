/*
 * Shows a customer-service dialog whose contact rows are filled from a network request made when
 * data is initialised. The factory stores one boolean argument, and initView reads it to decide
 * whether a copy-role-info button appears. Tapping that button requests role details and copies
 * them as text. Contact click listeners are bound inside the request callback, so the rows only
 * respond after the response arrives, and each listener uses that response's own values.
 */
package com.belnotra.sysdk.ui.login

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.ext.copyToClipboard
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.AppUtils

class KfDialog : BaseDialog() {
    companion object {
        /**
         * The flag travels in the arguments Bundle rather than a constructor, so it survives the
         * fragment being recreated by the system.
         */
        fun newInstance(showRoleInfo: Boolean): KfDialog {
            val kfDialog = KfDialog()
            val bundle = Bundle()
            bundle.putBoolean("show_role_info", showRoleInfo)
            kfDialog.arguments = bundle
            return kfDialog
        }
    }

    override fun getStyleName() = "mw_style_dialog_custom"

    override fun getLayoutName(): String = "mw_kf"

    override fun initListener() {
        setClickListener("mw_iv_back") {
            dismissAllowingStateLoss()
        }
    }

    override fun initView() {
        // With no arguments, as when the dialog is built without newInstance, the button keeps its
        // layout default visibility and gets no listener.
        arguments?.run {
            if (getBoolean("show_role_info")) {
                findView<TextView>("mw_tv_copy_role_info").visibility = View.VISIBLE
                setClickListener("mw_tv_copy_role_info") {
                    getRoleInfo()
                }
            }
        }
    }

    override fun initData() {
        getKFInfo()
    }

    /**
     * This is a member function, so the two-argument call in the wechat listener resolves here
     * rather than to the imported extension, which is why a toast follows the copy.
     */
    fun copyToClipboard(context: Context, content: String?) {
        //获取剪贴板管理服务
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setText(content)
        showToast("已复制到粘贴板")
    }


    private fun getKFInfo() {
        request(RetrofitClient.api.getKFInfo()) {
            // A row is shown only for a non-empty value: null gives null == true, which is false,
            // and "" fails isNotEmpty, so both give GONE.
            findView<LinearLayout>("mw_ll_qq").visibility =
                if (it.qq?.isNotEmpty() == true) View.VISIBLE else View.GONE
            findView<LinearLayout>("mw_ll_wechat").visibility =
                if (it.wechat?.isNotEmpty() == true) View.VISIBLE else View.GONE
            findView<LinearLayout>("mw_ll_mobile").visibility =
                if (it.mobile?.isNotEmpty() == true) View.VISIBLE else View.GONE
            findView<TextView>("mw_tv_work_time").visibility =
                if (it.work_time?.isNotEmpty() == true) View.VISIBLE else View.GONE


            // Text is set even for hidden rows, where a null value would read as the literal null
            // but is never visible.
            findView<TextView>("mw_tv_qq").text = "客服QQ：${it.qq}"
            findView<TextView>("mw_tv_wechat").text = "客服微信：${it.wechat}"
            findView<TextView>("mw_tv_mobile").text = "客服电话：${it.mobile}"
            findView<TextView>("mw_tv_work_time").text = it.work_time


            // The wechat entry copies the ID first and then opens the messaging app by its package
            // name, so the ID is ready to paste there.
            setClickListener("mw_tv_kf_wechat") { _ ->
                copyToClipboard(mActivity, it.wechat)
                AppUtils.launchApp(mActivity, "com.tencent.mm")
            }
            setClickListener("mw_tv_kf_qq") { _ ->
                AppUtils.toQQChat(mActivity, it.qq)
            }
            setClickListener("mw_tv_kf_mobile") { _ ->
                AppUtils.toCallPhone(mActivity, it.mobile)
            }
        }
    }


    private fun getRoleInfo() {
        request(RetrofitClient.api.getRoleInfo()) {
            // Line breaks keep each field on its own line in the copied text, and a null field is
            // written as null.
            val info =
                "您好，我玩的游戏是《${it.game_name}》\n账号：${it.username}\n区服：${it.server_name}\n角色名：${it.role_name}\n角色id：${it.role_id}\n"
            info.copyToClipboard(mActivity)
        }

    }


}
