/*
 * Shows a non-cancelable banner with the logged-in username, placed near the top of the screen and
 * closed automatically two seconds after data is initialised. Its dismiss override chains straight
 * into the small username dialog, so this path always leads there.
 */
package com.belnotra.sysdk.ui.login

import android.os.Handler
import android.view.Gravity
import android.widget.TextView
import com.belnotra.sysdk.common.java.ContextProvider
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils

class LoginSuccessDialog : BaseDialog() {
    override fun getCancelAble() = false

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        DialogUtils.showSmallUsernameDialog(mActivity)
    }

    override fun getDialogWidth(): Int {
        // The fixed width is 180 dp converted to pixels for the current display density.
        return ScreenUtils.dp2px(ContextProvider.context, 180f)
    }

    override fun getLayoutName(): String {
        return "mw_login_success"
    }

    override fun initData() {
        // The 2000 ms delayed dismissal goes through the override above.
        Handler().postDelayed({
            dismissAllowingStateLoss()
        }, 2000)
    }

    override fun initListener() {
    }

    override fun initView() {
        findView<TextView>("mw_tv_username").text = UserHelper.userInfo?.username
    }

    override fun onStart() {
        super.onStart()
        dialog.window?.run {
            setWindowAnimations(ResourceUtils.getStyleId(mActivity, "mw_style_login_success"))
            val params = attributes
            params.gravity = Gravity.TOP
            // The offset is 5% of screen height truncated to an int, so a 1920 px screen gives 96
            // px below the top edge.
            params.y = (ScreenUtils.getScreenHeight(mActivity) * 0.05f).toInt()
            attributes = params
        }
    }
}
