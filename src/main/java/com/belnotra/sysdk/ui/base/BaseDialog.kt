/*
 * Base dialog fragment for the SDK that looks up its style, layout and views by resource name
 * through ResourceUtils and sizes itself from SdkConstants screen data. onAttach stores the
 * activity, and onCreate, onCreateView and every view lookup use it, so they must run after
 * attachment. onViewCreated runs initView, initListener and initData in that order, registers the
 * dialog with DialogManager and sends Back releases to onBackPressed. onDestroyView unregisters
 * the dialog and clears the calls held in mCallStores. request shows an optional loading dialog
 * and dispatches success, error and completion callbacks.
 */
package com.belnotra.sysdk.ui.base

import android.app.Activity
import android.app.DialogFragment
import android.app.FragmentManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.belnotra.sysdk.common.constant.ScreenType
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.ext.asyncCall
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.http.CallStores
import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.manager.DialogManager
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.LoadingDialog
import retrofit2.Call

abstract class BaseDialog : DialogFragment() {
    lateinit var mActivity: Activity
    var mRootView: View? = null
    var mLoadingDialog: LoadingDialog? = null

    /**
     * 网络请求缓存，在销毁的时候清空
     */
    private val mCallStores: CallStores by lazy {
        CallStores()
    }


    /**
     * 自定义宽
     */
    open fun getDialogWidth(): Int {
        // Landscape uses 53% of the screen height and portrait uses 90% of the width, so a height
        // of 1080 gives a width of 572 and a width of 1080 gives 972.
        return if (SdkConstants.SCREEN_TYPE == ScreenType.LANDSCAPE) {
            (SdkConstants.getScreenHeight() * 0.53f).toInt()
        } else {
            (SdkConstants.getScreenWith() * 0.9f).toInt()
        }
    }

    /**
     * 自定义高
     */
    open fun getDialogHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT
    /**
     * onCreate turns this name into a style id through ResourceUtils.
     */
    open fun getStyleName(): String = "mw_style_common_dialog"

    /**
     * 界面是否可取消
     */
    open fun getCancelAble(): Boolean = true
    /**
     * onStart applies this to the window, where 0 means no dimming and 1 means fully dark.
     */
    open val dimAmount: Float = 0.5F


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mActivity = activity
    }


    abstract fun getLayoutName(): String


    /**
     * The Back key listener calls this on key release, and when getCancelAble is false Back is
     * ignored.
     */
    open fun onBackPressed() {
        if (getCancelAble()) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setStyle comes before super.onCreate so the style is set before the dialog is built.
        setStyle(STYLE_NO_TITLE, ResourceUtils.getStyleId(mActivity, getStyleName()))
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // An existing root view is reused instead of inflated again, and onDestroyView detaches it
        // from its old parent so it can be attached again.
        mRootView = mRootView ?: inflater.inflate(ResourceUtils.getLayoutId(mActivity, getLayoutName()), container, false)
        return mRootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mRootView?.parent?.also {
            (it as? ViewGroup)?.removeView(mRootView)
        }
        mCallStores.clear()
        DialogManager.removeBaseDialog(this)
    }

    override fun onStart() {
        super.onStart()
        // Touching outside never dismisses the dialog, and only getCancelAble controls cancelling.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(getCancelAble())
        // The attributes are changed and then assigned back, so the window applies the new size
        // and dim.
        dialog?.window?.attributes?.also {
            it.height = getDialogHeight()
            it.width = getDialogWidth()
            it.dimAmount = dimAmount
            dialog?.window?.attributes = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initListener()
        initData()
        DialogManager.addBaseDialog(this)

        // Consuming the Back release replaces the dialog's default cancel with onBackPressed, and
        // other keys fall through.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
                //监听返回键，处理为自己的点击事件
                onBackPressed()
                true
            } else {
                false
            }
        }
    }

    abstract fun initView()
    abstract fun initListener()
    abstract fun initData()

    fun <T : View> findView(viewIdName: String): T {
        // Both !! throw if this runs before onCreateView or if the layout has no view with that
        // id.
        return mRootView!!.findViewById<T>(ResourceUtils.getViewId(mActivity, viewIdName))!!
    }

    fun <T> request(
        call: Call<BaseResp<T>>,
        errorBlock: (ApiException) -> Unit = {},
        isShowDialog: Boolean = true,
        isShowErrorToast: Boolean = true,
        codeSuccessBlock: () -> Unit = {},
        complete: () -> Unit = {},
        dataSuccess: (BaseResp<T>) -> Unit = {},
        success: (T) -> Unit = {},
    ) {
        if (isShowDialog) {
            showLoadingDialog()
        }
        // Registering the call before it is enqueued lets onDestroyView clear it.
        call.manageCall()
        // On success, codeSuccessBlock runs, then dataSuccess, then success only when data is not
        // null. On error, the message is toasted if allowed and then errorBlock runs. The third
        // block hides the loader and calls complete.
        call.asyncCall({
                codeSuccessBlock()
                dataSuccess(it)
                it.data?.let { data ->
                    success(data)
                }
            }, {
                if (isShowErrorToast) {
                    ToastUtils.showToast(mActivity, it.msg)
                }
                errorBlock(it)
            }, {
                if (isShowDialog) {
                    dismissLoadingDialog()
                }
                complete()
            })
    }


    /**
     * This is a shorthand where a null errorBlock becomes a no-op and the other callbacks keep
     * their defaults.
     */
    fun <T> Call<BaseResp<T>>.request(
        errorBlock: ((ApiException) -> Unit)? = null,
        isShowDialog: Boolean = true,
        isShowErrorToast: Boolean = true,
        success: (T) -> Unit,
    ) = request(this, errorBlock ?: {}, isShowDialog, isShowErrorToast, success = success)

    private fun <T> Call<T>.manageCall() {
        mCallStores.add(this)
    }


    private fun showLoadingDialog() {
        // The loading dialog is created once and then reused.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(mActivity)
        }
        mLoadingDialog?.show()
    }

    private fun dismissLoadingDialog() {
        // Any exception from dismiss is printed and swallowed.
        try {
            mLoadingDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setClickListener(viewIdName: String, block: (View) -> Unit) {
        findView<View>(viewIdName).clickListener {
            block(it)
        }
    }


    fun show(activity: Activity) {
        // The dialog is shown only when it is not already added, visible or being removed, and it
        // is tagged with the class's simple name.
        if (!isAdded && !isVisible && !isRemoving) {
            show(activity.fragmentManager, this::class.java.simpleName)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Exceptions from super.show are printed and swallowed, so show can quietly do nothing.
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun <T : View> find(viewIdName: String): T = findView(viewIdName)

    /**
     * The JVM name keeps this method apart from the View.findView extension, which would otherwise
     * compile to the same signature.
     */
    @JvmName("findViewIn")
    fun findView(view: View, viewIdName: String): View = view.findView(viewIdName)

    fun <T : View> View.findView(viewIdName: String): T {
        // The lookup searches only inside the receiver view, and !! throws when the id is not
        // found.
        return findViewById<T>(ResourceUtils.getViewId(mActivity, viewIdName))!!
    }

    fun showToast(msg: String) {
        ToastUtils.showToast(mActivity, msg)
    }
}
