/*
 * Shows a dialog where the user types a name for a new small username. On confirm, the trimmed
 * name is signed together with the current uid and sent to the server. On success the dialog
 * closes, shows a toast, and passes the returned list of SmallUsername to the callback registered
 * through setAddSmallUsernameSuccess.
 */
package com.belnotra.sysdk.ui.login

import android.widget.EditText
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.MD5Util

class AddSmallUsernameDialog : BaseDialog() {

    private val styleName = "mw_style_dialog_custom"

    private val mEtNickname: EditText by lazy { findView<EditText>("mw_et_small_username") }

    /**
     * Optional callback; if it was never set, a successful add still closes the dialog and the
     * returned list is simply dropped.
     */
    private var addSmallUsernameSuccess : ((list: List<SmallUsername>) -> Unit)?= null

    fun setAddSmallUsernameSuccess(addSmallUsernameSuccess: (list: List<SmallUsername>) -> Unit) {
        this.addSmallUsernameSuccess = addSmallUsernameSuccess
    }

    override fun getStyleName(): String = styleName

    override fun getLayoutName(): String = "mw_add_small_username"

    override fun initView() {
        setClickListener("mw_iv_close") {
            dismissAllowingStateLoss()
        }

        setClickListener("mw_tv_confirm") {
            addSmallUsername()
        }
    }

    override fun initData() {

    }

    override fun initListener() {

    }

    private fun addSmallUsername() {
        val nickname = mEtNickname.text.toString().trim()
        // The name is checked only after trimming, so a name of spaces alone is rejected with a
        // toast and no request is made.
        if (nickname.isEmpty()) {
            showToast("请输入小号名称")
            return
        }

        val userInfo = UserHelper.userInfo
        // With no logged-in user, the uid falls back to an empty value that is still signed and
        // sent.
        val uid = userInfo?.uid ?: ""
        // CLIENT_KEY is appended with no separator before hashing, and the digest depends on the
        // exact field order and spelling of this string.
        val data = "uid=$uid&nick_name=$nickname&appid=${SdkConstants.APP_ID}&system=1&machine_code=" + DeviceConstant.mathine_code + SdkConstants.CLIENT_KEY
        request(RetrofitClient.api.addSmallUsername(uid = uid, nickname = nickname, sign = MD5Util.md5(data))) {
            dismissAllowingStateLoss()
            showToast("添加成功")
            addSmallUsernameSuccess?.invoke(it)
        }
    }
}
