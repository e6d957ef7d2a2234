/*
 * Shows a notice dialog with the play-time and recharge limit texts taken from the loaded init
 * configuration, and closes when its confirm view is tapped. Its height depends on orientation,
 * and no data is loaded beyond the two texts.
 */
package com.belnotra.sysdk.ui.real_name

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.constant.ScreenType
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ui.base.BaseDialog
import android.widget.TextView

class AntiAddictionNoticeDialog : BaseDialog() {
    override fun getLayoutName() = "mw_anti_addiction_notice"

    override fun getDialogHeight(): Int {
        // In landscape the height is 85% of the screen width, so a 1920-pixel width gives 1632.
        // Otherwise it is half the screen height.
        return if (SdkConstants.SCREEN_TYPE == ScreenType.LANDSCAPE) (SdkConstants.getScreenWith() * 0.85F).toInt()
        else (SdkConstants.getScreenHeight() * 0.5F).toInt()
    }

    override fun getStyleName() = "mw_style_dialog_custom"

    override fun initView() {
        // The safe call passes null to the view when no init data is loaded.
        findView<TextView>("mw_tv_play_time_content").setText(Config.initEntity?.duration_limit_note)
        findView<TextView>("mw_tv_pay_content").setText(Config.initEntity?.recharge_limit_note)
    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") { dismissAllowingStateLoss() }
    }

    override fun initData() {
    }

    companion object {
        @JvmStatic
        fun newInstance(): AntiAddictionNoticeDialog {
            return AntiAddictionNoticeDialog()
        }
    }
}
