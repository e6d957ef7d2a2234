/*
 * Binds a mobile number to the signed-in account: the user types a number, requests an SMS code,
 * then submits the number and code. Both requests send an MD5 sign built from a fixed-order
 * parameter string followed by the client key. On a successful bind, the cached user info gets the
 * new number, and so does the local database row when storage-read permission is held. After a
 * successful bind or a back press, the dialog reopens the one chosen by the fromType argument that
 * newInstance stores.
 */
package com.belnotra.sysdk.ui.user

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.checkPhoneNumLegal
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CountDownTimerTextView

class BindMobileDialog : BaseDialog() {

    override fun getLayoutName(): String = "mw_bind_mobile"
    
    /**
     * Null when no arguments are set, and 0 when the key is missing; neither matches a FROM_
     * constant, so the return dialog is skipped.
     */
    private val fromType: Int? by lazy { arguments?.getInt("fromType")}

    /**
     * Only read for FROM_GIFT_DETAIL, where both return paths apply !! to it, so it must be
     * non-null in that case.
     */
    private val pid: String? by lazy { arguments?.getString("pid")}

    private val mEtMobile: EditText by lazy { findView<EditText>("mw_et_mobile") }

    private val mEtCode: EditText by lazy { findView<EditText>("mw_et_code") }

    private val mTvGetCode: CountDownTimerTextView by lazy {
        findView<CountDownTimerTextView>("mw_tv_get_code")
    }

    private val mIvUsernameClear by lazy { findView<ImageView>("mw_iv_username_clear") }

    override fun initData() {}

    override fun initListener() {
        mEtMobile.addTextChangedListenerDsl {
            afterTextChanged {
                // The clear icon shows only while the field holds text; INVISIBLE rather than GONE
                // keeps its layout space.
                mIvUsernameClear.visibility = if (it != null && it.isNotEmpty()){
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            }
        }
        
        mIvUsernameClear.setOnClickListener {
            mEtMobile.setText(null)
        }
        
        setClickListener("mw_tv_dismiss"){
            dismissAllowingStateLoss()
        }

        setClickListener("mw_iv_back"){
            onBackPressed()
        }

        setClickListener("mw_btn_bind"){
            bindMobile()
        }

        mTvGetCode.clickListener {
            getCode()
        }
    }

    override fun initView() {
        val userInfo = UserHelper.userInfo
        findView<TextView>("mw_tv_username").text = "当前账号：${userInfo?.username}"
    }
    
    private fun bindMobile(){
        val mobile = mEtMobile.text.toString().trim()
        if (!mobile.checkPhoneNumLegal(mActivity)) {
            return
        }

        val code = mEtCode.text.toString().trim()
        if (code.isEmpty()) {
            ToastUtils.showToast(mActivity, "请输入短信验证码")
            return
        }
        val userInfo = UserHelper.userInfo
        // The MD5 is taken over this exact string, with the client key appended right after the
        // code and no separator, so changing the field order or the separators changes the sign.
        val sign = "uid=${userInfo?.uid}&mobile=$mobile&appid=${SdkConstants.APP_ID}&code=$code${SdkConstants.CLIENT_KEY}"
        
        // isChange is 1 only for FROM_CHANGE_BIND_MOBILE; for example, fromType 2 sends 0.
        request(RetrofitClient.api.bindMobile( mobile = mobile, code =  code, isChange = if (fromType == FROM_CHANGE_BIND_MOBILE) 1 else 0, sign = MD5Util.md5(sign)), codeSuccessBlock = {
            showToast("绑定手机号成功")
            UserHelper.userInfo?.let {
                it.mobile = mobile
                // The in-memory copy always takes the new number, but the database row is updated
                // only with storage-read permission.
                if(PermissionUtils.hasReadStoragePermission(mActivity)){
                    val userInfoDao = UserInfoDao(mActivity)
                    userInfoDao.updateMobile(it.uid,mobile)
                    userInfoDao.closeDataBase()
                }
                UserHelper.userInfo = it
            }

            when(fromType){
                FROM_FLOAT_HOME -> DialogUtils.showFloatHomeDialog(mActivity)
                FROM_ACCOUNT, FROM_CHANGE_BIND_MOBILE -> DialogUtils.showAccountDialog(mActivity)
                FROM_GIFT_LIST -> DialogUtils.showGiftListDialog(mActivity)
                FROM_GIFT_DETAIL -> DialogUtils.showGiftDetailDialog(mActivity, pid!!)
            }

            dismissAllowingStateLoss()
        })
    }
    
    private fun getCode(){
        val mobile = mEtMobile.text.toString().trim()
        if (!mobile.checkPhoneNumLegal(mActivity)) {
            return
        }

        // type=2 appears in both the sign string and the request parameter, so the two must stay
        // equal.
        val sign = "appid=${SdkConstants.APP_ID}&mobile=${mobile}&type=2${SdkConstants.CLIENT_KEY}"
        request(RetrofitClient.api.sendSms( mobile = mobile, type = 2, sign = MD5Util.md5(sign)), success = {
            ToastUtils.showToast(mActivity, "短信验证码已发送到您的手机，请注意查收")
            mTvGetCode.startCountDown()
        })
    }

    override fun onBackPressed() {
        when(fromType){
            FROM_FLOAT_HOME -> DialogUtils.showFloatHomeDialog(mActivity)
            FROM_ACCOUNT,FROM_CHANGE_BIND_MOBILE -> DialogUtils.showAccountDialog(mActivity)
            FROM_GIFT_LIST -> DialogUtils.showGiftListDialog(mActivity)
            FROM_GIFT_DETAIL -> DialogUtils.showGiftDetailDialog(mActivity, pid!!)
        }
        // The return dialog is shown before the base back handling runs.
        super.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mTvGetCode.release()
    }

    companion object {
        
        const val FROM_FLOAT_HOME = 1
        const val FROM_ACCOUNT= 2
        const val FROM_GIFT_LIST = 3
        const val FROM_GIFT_DETAIL = 4
        const val FROM_CHANGE_BIND_MOBILE = 5

        /**
         * pid defaults to null and is needed only with FROM_GIFT_DETAIL.
         */
        fun newInstance(fromType:Int,pid :String? = null) = BindMobileDialog().apply {
            arguments = Bundle().apply {
                putInt("fromType",fromType)
                putString("pid",pid)
            }
        }
    }
}
