/*
 * Turns any Throwable raised during a request into an ApiException. The user message is chosen by
 * exception type. Only CodeErrorException passes its own code and message through. Every result
 * also keeps the raw exception name and message for diagnosis.
 */
package com.belnotra.sysdk.http.exception

import com.google.gson.JsonParseException
import android.os.NetworkOnMainThreadException
import android.util.MalformedJsonException
import com.belnotra.sysdk.utils.Logger
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import org.json.JSONException

/**
 * 数据类异常拦截统一处理
 */
object ThrowableHandler {

    /**
     * 集中处理异常
     */
    fun handleThrowable(e: Throwable): ApiException {
        val apiException = ApiException()
        Logger.i("processException", "processException:" + e.javaClass.name + ":msg:" + e.message)
        // Branch order matters here. ConnectException is a subclass of SocketException, so it is
        // caught by the first branch and gets the network message, not the timeout one.
        when (e) {
            is NetworkOnMainThreadException, is ConnectException, is UnknownHostException -> {
                apiException.msg = "当前的网络不给力，请检查网络连接！"
            }
            is CodeErrorException -> {
                // This is the only branch that sets code. Every other case leaves code empty, so
                // none of the ApiException predicates can match.
                apiException.msg = e.msg
                apiException.code = e.code
            }
            is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> {
                apiException.msg = "数据异常，请稍候再试！"
            }
            is SocketTimeoutException, is SocketException -> {
                apiException.msg = "网络连接超时,请稍候再试！"
            }
            else -> {
                apiException.msg = "未知错误,请稍候再试！"
            }
        }
        // This is set whatever branch ran. For example, a SocketTimeoutException with a null
        // message yields "SocketTimeoutException:null".
        apiException.originalErrMsg = e.javaClass.simpleName + ":" + e.message
        return apiException
    }
}
