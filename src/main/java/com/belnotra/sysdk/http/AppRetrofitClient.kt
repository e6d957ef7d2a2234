/*
 * Builds one lazily created Retrofit instance and exposes AppApiService through it. The OkHttp
 * client gets a 15-second connect, read and write timeout, a logging interceptor gated by
 * Config.LOG_ENABLE, and ParamInterceptor. Responses are converted by AppConverterFactory. Nothing
 * is built until api is first read.
 */
package com.belnotra.sysdk.http

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.http.gson.app.AppConverterFactory
import com.belnotra.sysdk.http.interceptor.ParamInterceptor
import com.belnotra.sysdk.http.log.Level
import com.belnotra.sysdk.http.log.LoggingInterceptor
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

object AppRetrofitClient {

    const val DEFAULT_TIMEOUT = 15L

    const val TAG = "Retrofit"
    /**
     * A belnotra.base.url system property overrides the default; without it, Config.DEBUG picks
     * the debug or release host.
     */
    @JvmField
    val BASE_URL: String = System.getProperty("belnotra.base.url") ?: if (Config.DEBUG) "https://api-debug.example/" else "https://api.example/"

    private val retrofit by lazy { initRetrofit() }

    val api: AppApiService by lazy { retrofit.create(AppApiService::class.java) }

    private fun initRetrofit(): Retrofit {
        val loggingInterceptor = LoggingInterceptor.Builder()
            .loggable(Config.LOG_ENABLE) // 是否打印请求日志
            .setLevel(Level.BODY)
            .log(Platform.INFO)
            .request(TAG)
            .response(TAG)
            .build()
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.addInterceptor(loggingInterceptor)
        // Interceptors run in the order added, so the logging interceptor wraps ParamInterceptor
        // and sees the request before ParamInterceptor does.
        builder.addInterceptor(ParamInterceptor())

        val httpClient = builder.build()

        return Retrofit.Builder().baseUrl(BASE_URL)
            .callFactory(httpClient)
            .addConverterFactory(AppConverterFactory.create())
            .build()
    }
}
