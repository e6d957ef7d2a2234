/*
 * Shows the account name and password produced by one-key registration, saves a screenshot of
 * itself to a capture folder shortly after opening, and sends the user on to other dialogs.
 * newInstance puts the UserInfo and password into the arguments Bundle, and the lazy userInfo
 * field and the click handlers read them back from there. initData schedules screenCapture, which
 * writes the dialog's window as a PNG and registers the file with the media library.
 */
package com.belnotra.sysdk.ui.login

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.CheckBox
import android.widget.TextView
import com.belnotra.sysdk.common.constant.ScreenType
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.ext.copyToClipboard
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.FileUtils
import com.belnotra.sysdk.utils.ToastUtils
import java.io.File
import java.io.FileOutputStream

class OneKeyRegisterDialog: BaseDialog() {
    companion object{
        /**
         * Use this factory to create the dialog, because userInfo and the password are read only
         * from these arguments.
         */
        fun newInstance(pwd:String, userInfo: UserInfo):OneKeyRegisterDialog{
            val dialog = OneKeyRegisterDialog()
            val bundle = Bundle()
            bundle.putSerializable(KEY_USER_INFO, userInfo)
            bundle.putString(KEY_PWD, pwd)
            dialog.arguments = bundle
            return dialog
        }

        const val KEY_USER_INFO = "key_user_info"
        const val KEY_PWD = "key_pwd"
    }

    private val userInfo: UserInfo by lazy {
        // The cast to a non-null UserInfo throws if the arguments or this key are missing, on
        // first access from initView or the copy button.
        arguments?.getSerializable(KEY_USER_INFO) as UserInfo
    }

    private val mCheckBox: CheckBox by lazy {
        findView<CheckBox>("mw_checkbox")
    }

    override fun getLayoutName(): String {
        return "mw_one_key_register"
    }

    override fun initData() {
        // The capture runs 300 ms later, after the views have been drawn. The isAdded check skips
        // it if the dialog was removed in the meantime.
        Handler().postDelayed({
            if (isAdded) screenCapture()
        }, 300)
    }

    override fun initListener() {
        setClickListener("mw_iv_back"){
            onBackPressed()
        }
        setClickListener("mw_tv_kf"){
            DialogUtils.showKfDialog(mActivity)
        }
        setClickListener("mw_tv_to_login"){
            DialogUtils.showLoginDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_copy_account"){
            // The password is read again from the arguments here, so the copied text matches what
            // initView shows.
            val str = "魔玩账号："+userInfo.username+"\n"+"魔玩密码："+arguments?.getString(KEY_PWD)
            str.copyToClipboard(mActivity)
        }
        setClickListener("mw_tv_to_game"){
            // The user can go on only after ticking the agreement box. The toast style depends on
            // whether the SDK is in landscape.
            if (!mCheckBox.isChecked){
                if (SdkConstants.SCREEN_TYPE == ScreenType.LANDSCAPE) {
                    showToast("请先阅读并同意用户协议及隐私协议")
                } else {
                    ToastUtils.showCenterToast(mActivity, "请先阅读并同意用户协议及隐私协议")
                }
            }else{
                // This dialog is dismissed before the next one is shown, and the state-loss
                // variant avoids an exception after onSaveInstanceState.
                dismissAllowingStateLoss()
                DialogUtils.showSmallUsernameDialog(mActivity)
            }
        }
        setClickListener("mw_tv_user_agreement"){
            DialogUtils.showUserAgreementDialog(mActivity)
        }
        setClickListener("mw_tv_private_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity, UserAgreementDialog.TYPE_PRIVACY_POLICY)
        }
    }

    override fun initView() {
        val mTvUsername = findView<TextView>("mw_tv_username")
        mTvUsername.text = userInfo.username

        val mTvPwd = findView<TextView>("mw_tv_pwd")
        mTvPwd.text = arguments?.getString(KEY_PWD)
    }

    override fun onBackPressed() {
        // The registration dialog is opened before super closes this one.
        DialogUtils.showUsernameRegDialog(mActivity)
        super.onBackPressed()
    }

    /**
     * 截图功能
     */
    private fun screenCapture(){
        val window = dialog.window
        if (window != null) {
            val view = window.decorView
            if (view != null) {
                view.isDrawingCacheEnabled = true
                view.buildDrawingCache()
                // createBitmap copies the drawing cache, so the capture does not depend on the
                // view's cache buffer.
                val capBmp = Bitmap.createBitmap(view.drawingCache)
                if (null != capBmp) {
                    try {
                        // 图片文件路径
                        val filename = System.currentTimeMillis().toString() + ".png"
                        val file = File(FileUtils.getScreenCapturePath(mActivity) + File.separator + filename)
                        // use closes the stream even if compress throws.
                        FileOutputStream(file).use { os ->
                            capBmp.compress(Bitmap.CompressFormat.PNG, 100, os)
                            os.flush()
                        }

                        /** 保存后，通知媒体库更新  */
                        MediaStore.Images.Media.insertImage(activity.contentResolver, file.absolutePath, file.name, null)
                        // A scanner broadcast for the saved file path is sent as well as the
                        // MediaStore insert.
                        activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.absolutePath)))

                        showToast("临时账号密码已截图保存至：mwzs/screen_capture")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }
}
