/*
 * Runs a BaseResp call asynchronously through a DSL: request creates an Execute, the block sets
 * its flags and callbacks, and then calls Execute.request. A single shared LoadingDialog is shown
 * before the call and dismissed in the completion handler. Errors can show their message as a
 * toast.
 */
package com.belnotra.sysdk.http

import android.app.Activity
import android.content.Context
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.ext.asyncCall
import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.LoadingDialog
import retrofit2.Call

object Network {

    /**
     * Shared by every request, so the first request to complete dismisses it for all requests
     * still in flight.
     */
    var loadingDialog: LoadingDialog? = null

    fun <T> request(block: Execute<T>.() -> Unit) {
        block(Execute())
    }

    fun dismissDialog() {
        try {
            // Dismiss errors are printed and the field is still cleared, so a later showDialog
            // builds a new dialog.
            loadingDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            loadingDialog = null
        }
    }

    fun <T> showDialog(context: Context, call: Call<T>) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context)
        }
        // The dialog is built for any context but shown only when the context is an Activity.
        if (context is Activity) {
            loadingDialog?.show()
        }
    }

    class Execute<T> {

        var showDialog = true
        var showErrorToast = true
        private var successBlock: ((T) -> Unit)? = null
        private var errorBlock: ((ApiException) -> Unit)? = null
        private var completeBlock: (() -> Unit)? = null
        private var codeSuccessBlock: (() -> Unit)? = null

        fun onSuccess(block: (T) -> Unit) {
            successBlock = block
        }

        fun onError(errorBlock: (ApiException) -> Unit) {
            this.errorBlock = errorBlock
        }

        fun onComplete(completeBlock: () -> Unit) {
            this.completeBlock = completeBlock
        }

        fun onCodeSuccess(block: () -> Unit) {
            codeSuccessBlock = block
        }

        fun request(context: Context, call: Call<BaseResp<T>>) {
            if (showDialog) {
                Network.showDialog(context, call)
            }
            call.asyncCall({
                codeSuccessBlock?.invoke()
                // codeSuccessBlock runs on every success, but successBlock is skipped when data is
                // null.
                it.data?.let {
                    successBlock?.invoke(it)
                }
            }, {
                if (showErrorToast) {
                    ToastUtils.showToast(context,it.msg)
                }
                errorBlock?.invoke(it)
            }, {
                dismissDialog()
                completeBlock?.invoke()
            })
        }
    }

}
