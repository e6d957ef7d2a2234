/*
 * Runs BaseConverterFactory's response converter directly on raw JSON bodies: status 1 yields a
 * BaseResp, while a non-1 status or an unparsable body throws CodeErrorException with the server's
 * code and message, or with -1.
 */
package com.belnotra.sysdk.http

import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.http.exception.CodeErrorException
import com.belnotra.sysdk.http.gson.BaseConverterFactory
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConverterTest {
    private val type = object : TypeToken<BaseResp<Map<String, String>>>() {}.type
    /**
     * Built straight from the factory with no annotations and a throwaway Retrofit, so no HTTP is
     * involved.
     */
    private val converter = BaseConverterFactory.create().responseBodyConverter(type, arrayOf(), retrofit2.Retrofit.Builder().baseUrl("http://localhost/").build())!!

    private fun body(json: String) = ResponseBody.create(MediaType.parse("application/json"), json)

    @Test
    fun statusOneBecomesBaseResp() {
        @Suppress("UNCHECKED_CAST")
        val resp = converter.convert(body("""{"status":1,"msg":"ok","data":{"uid":"7"}}""")) as BaseResp<Map<String, String>>
        assertEquals(1, resp.status)
        assertEquals("7", resp.data["uid"])
    }

    @Test
    fun otherStatusThrowsServerMsg() {
        try {
            converter.convert(body("""{"status":17,"msg":"登录已过期","data":null}"""))
            fail()
        } catch (e: CodeErrorException) {
            // The status number comes back as a string code.
            assertEquals("17", e.code)
            assertEquals("登录已过期", e.msg)
        }
    }

    @Test
    fun nonJsonBodyIsDataError() {
        try {
            converter.convert(body("<html>"))
            fail()
        } catch (e: CodeErrorException) {
            // A body that is not JSON maps to code -1.
            assertEquals("-1", e.code)
        }
    }
}
