/*
 * Holds the shared Retrofit setup: a base URL, an OkHttp client with timeouts and two
 * interceptors, and the ApiService built from them. Nothing is built until api is first read. That
 * first read initialises retrofit, which runs initRetrofit once.
 */
package com.belnotra.sysdk.http

import android.util.Log
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.http.gson.BaseConverterFactory
import com.belnotra.sysdk.http.interceptor.ParamInterceptor
import com.belnotra.sysdk.http.log.Level
import com.belnotra.sysdk.http.log.LoggingInterceptor
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

object RetrofitClient {
    const val DEFAULT_TIMEOUT = 15L
    const val TAG = "Retrofit"

    /**
     * Read once when the object initialises, so the system property must be set before
     * RetrofitClient is first used. When set, it takes priority over the Config.DEBUG choice.
     */
    val BASE_URL = System.getProperty("belnotra.base.url") ?: if (Config.DEBUG) {
         "https://sdk-debug.example/"
    } else {
         "https://sdk.example/"
    }

    private val retrofit: Retrofit by lazy {
        initRetrofit()
    }

    val api: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }

    private fun initRetrofit(): Retrofit {
        val loggingInterceptor = LoggingInterceptor.Builder()
            .loggable(Config.LOG_ENABLE) //Set whether to output the log
            .setLevel(Level.BODY) // print the level of the log
            .log(Log.INFO) //Set log level
            .request(TAG) // Request log label
            .response(TAG) // Response log tag
            .build()

        // Each timeout is DEFAULT_TIMEOUT, which is 15 seconds. OkHttp runs interceptors in the
        // order they are added, so the logging interceptor wraps ParamInterceptor.
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(ParamInterceptor())

        val okHttpClient: OkHttpClient = builder.build()
        val converterFactory: Converter.Factory = BaseConverterFactory.create()
        return  Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(converterFactory)
            .build()
    }
}
