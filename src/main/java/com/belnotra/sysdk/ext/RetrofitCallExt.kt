/*
 * Wraps a Retrofit Call in callback style: enqueue runs it, complete fires first on every outcome,
 * a non-null body goes to success, and failures or null bodies reach error as an ApiException,
 * except cancelled calls and closed sockets, which stay silent.
 */
package com.belnotra.sysdk.ext

import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.http.exception.ThrowableHandler
import com.belnotra.sysdk.utils.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketException

const val TAG = "APICall"

fun <T> Call<T>.asyncCall(
    success: (T) -> Unit,
    error: (ApiException) -> Unit,
    complete: (() -> Unit)
) {
    enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            // Runs before the cancellation check, so complete fires even for cancelled calls.
            complete()
            if (call.isCanceled) return // cancelled by CallStores.clear(): the dialog that asked is gone
            val apiException = ThrowableHandler.handleThrowable(t)
            if (t is SocketException && t.message?.contains("Socket closed") == true) {
                return
            }
            error(apiException)
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            complete()
            val body = response.body()
            Logger.i(TAG, "response:body():$body")
            // Retrofit also gives a null body for non-2xx responses, so those end here too.
            body?.apply {
                success(this)
            } ?: handleBodyNull()
        }

        /**
         * body返回null
         * */
        private fun handleBodyNull() {
            val exception = ApiException(
                "404",
                "服务器异常，请稍后再试"
            )
            error(exception)
        }
    })
}
