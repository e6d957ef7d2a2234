/*
 * Builds the saved-account dropdown for the login dialog from mDbUsernameList, sized to the
 * username row's current width minus 14dp. Choosing an entry fills the username and password
 * fields, calls login(), then closes the popup; any dismissal resets the arrow icon to its down
 * drawable.
 */
package com.belnotra.sysdk.ui.login

import android.widget.AdapterView
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.AccountPopupWindow

class UsernamePopupFactory(private val dialog: LoginDialog) :
    () -> AccountPopupWindow {
    override fun invoke(): AccountPopupWindow {
        return AccountPopupWindow(
            dialog.mActivity,
            dialog.mLlUsername.width - ScreenUtils.dp2px(dialog.mActivity, 14f),
            dialog.mDbUsernameList,
            AdapterView.OnItemClickListener { _, _, i, _ ->
                val entity = dialog.mDbUsernameList[i]
                // The same list was handed to the popup, so position i indexes it directly.
                dialog.mEtUsername.setText(entity.username)
                dialog.mEtPwd.setText(entity.pwd)
                dialog.login()
                dialog.closeAccountPop()
            }
        ).apply {
            // Runs whenever the popup closes, whatever the cause.
            setOnDismissListener {
                dialog.mIvUsernameMore.setImageResource(
                    ResourceUtils.getDrawableId(
                        dialog.mActivity, "mw_ic_arrow_down"
                    )
                )
            }
        }
    }
}
