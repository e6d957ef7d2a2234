/*
 * OkHttp interceptor that rewrites POST requests with form bodies, copying the caller's fields and
 * appending app, channel and device fields plus a sign computed over them. The sign is skipped
 * when the caller already sent one, and other requests pass through unchanged.
 */
package com.belnotra.sysdk.http.interceptor

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.ParamsUtils
import java.util.LinkedHashMap

/**
 * 添加公共参数的拦截器
 */
class ParamInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (request.method() == "POST") {
            // Set when the caller's body already has a sign field, which suppresses the computed
            // one.
            var hasSign = false
            // Only FormBody is rewritten. Any other body type, or no body, is sent as is.
            when (val body = request.body()) {
                is FormBody -> {
                    val bodyBuilder = FormBody.Builder()
                    for (i in 0 until body.size()) {
                        bodyBuilder.add(body.name(i), body.value(i))
                        if (body.name(i) == "sign") hasSign = true
                    }
                    bodyBuilder.add("appid", SdkConstants.APP_ID)
                    bodyBuilder.add("channel", SdkConstants.getChannelId())
                    bodyBuilder.add("system", SdkConstants.SYSTEM)
                    bodyBuilder.add("maker", DeviceConstant.MAKER)
                    bodyBuilder.add("mobile_model", DeviceConstant.MODEL)
                    bodyBuilder.add("sdk_version_code", SdkConstants.SDK_VERSION_CODE)
                    bodyBuilder.add("machine_code", DeviceConstant.mathine_code)
                    bodyBuilder.add("system_version", DeviceConstant.SDK_VERSION)

                    //获取签名
                    val map = LinkedHashMap<String, String>()
                    // Built only to list the caller's fields and the common fields together.
                    // bodyBuilder is reused below so the sign goes last.
                    val formBody = bodyBuilder.build()
                    //添加PostBody，sdk_version、source、sdk_version_code 不参与签名
                    for (i in 0 until formBody.size()) {
                        // These names are excluded from signing. sdk_version_code is still sent,
                        // but unsigned.
                        if (formBody.name(i) == "sdk_version"
                            || formBody.name(i) == "source"
                            || formBody.name(i) == "sdk_version_code"
                        ) {
                        } else {
                            // A repeated name keeps its first position but takes its last value.
                            // For example, a caller's appid is overwritten by the common appid.
                            map[formBody.name(i)] = formBody.value(i)
                        }
                    }

                    if (!hasSign) {
                        bodyBuilder.add("sign", ParamsUtils.getSign(map))
                    }
                    // newBuilder keeps the URL and headers and replaces only the body.
                    request = request.newBuilder().post(bodyBuilder.build()).build()
                }
            }
        }

        return chain.proceed(request)
    }
}
