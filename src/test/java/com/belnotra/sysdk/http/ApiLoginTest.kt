/*
 * Checks the SDK's HTTP stack end to end: requests go through RetrofitClient.api to the test
 * server, and asyncCall turns each reply into either data or an ApiException carrying the server's
 * message or a network message.
 */
package com.belnotra.sysdk.http

import com.belnotra.sysdk.TestEnv
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.ext.asyncCall
import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.utils.MD5Util
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The SDK's own client (RetrofitClient.api, ParamInterceptor, converters, asyncCall) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ApiLoginTest {
    /**
     * asyncCall's success or error branch sets exactly one of these two fields, and login() waits
     * for either.
     */
    private var user: UserInfo? = null
    private var error: ApiException? = null

    @After
    fun settle() = TestEnv.settle()

    @Before
    fun setUp() {
        TestEnv.reset()
        SdkConstants.APP_ID = "app1"
        SdkConstants.CLIENT_KEY = "key1"
    }

    private fun login(name: String, pwd: String) {
        // The sign argument is the MD5 of the username and password query string.
        RetrofitClient.api.login(name, pwd, MD5Util.md5("username=$name&password=$pwd"))
            .asyncCall({ user = it.data }, { error = it }, {})
        TestEnv.waitUntil { user != null || error != null }
    }

    @Test
    fun loginReturnsTheRegisteredAccount() {
        val uid = TestEnv.server.addAccount("player01", "secret1")
        login("player01", "secret1")
        assertEquals(uid, user!!.uid)
        assertEquals("player01", user!!.username)
    }

    @Test
    fun wrongPasswordEndsInApiExceptionWithServerMsg() {
        TestEnv.server.addAccount("player02", "secret2")
        login("player02", "nope")
        assertEquals("密码错误", error!!.msg)
        assertEquals(null, user)
    }

    @Test
    fun unreachableServerIsNetworkError() {
        // Builds a separate client aimed at port 1 on the loopback address, where the connection
        // fails, keeping the SDK's converter but not RetrofitClient.
        val call = retrofit2.Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
            .addConverterFactory(com.belnotra.sysdk.http.gson.BaseConverterFactory.create()).build()
            .create(ApiService::class.java).login("a", "b", "c")
        call.asyncCall({ user = it.data }, { error = it }, {})
        TestEnv.waitUntil { error != null }
        assertEquals("当前的网络不给力，请检查网络连接！", error!!.msg)
    }
}
