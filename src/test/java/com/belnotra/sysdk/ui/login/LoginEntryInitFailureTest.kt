package com.belnotra.sysdk.ui.login

import android.app.Activity
import com.belnotra.stubserver.SdkStubServer
import com.belnotra.sysdk.TestEnv.awaitDialog
import com.belnotra.sysdk.TestEnv.click
import com.belnotra.sysdk.TestEnv.text
import com.belnotra.sysdk.TestEnv.waitUntil
import com.belnotra.sysdk.http.callback.InitCallback
import com.belnotra.sysdk.main.BelnoTraConfig
import com.belnotra.sysdk.main.BelnoTraGame
import com.belnotra.sysdk.widget.CommonDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * J1 with the server unreachable. RetrofitClient reads its base URL once per sandbox, so this class asks for a sandbox
 * of its own (an extra, empty instrumented package) and points the SDK at a server it can stop and start again
 * (without TestEnv.reset(), whose shared server would take over the base URL property).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.belnotra.sysdk.test.initfailure"])
class LoginEntryInitFailureTest {

    @Test
    fun unreachableServerFailsAndRetryInitsAgainOnceItAnswers() {
        // Kept so the finally block can put back the base URL that the shared server set for other
        // classes in this JVM.
        val shared = System.getProperty("belnotra.base.url")
        // Started only to claim a free port. Once stopped, that port refuses connections, so init
        // fails the way an unreachable server would.
        var server = SdkStubServer.start()
        val port = server.baseUrl().substringAfterLast(':').trimEnd('/').toInt()
        // Set while the server still runs and before the first SDK call, because the base URL is
        // read once per sandbox.
        System.setProperty("belnotra.base.url", server.baseUrl())
        server.stop()
        try {
            val results = mutableListOf<String>()
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            BelnoTraGame.init(activity, BelnoTraConfig.create().setAppId("a").setClientKey("k").setScreenType(2).build(),
                object : InitCallback {
                    override fun onSuccess() { results += "ok" }
                    override fun onFailed(msg: String?) { results += "failed:$msg" }
                })
            val retry = awaitDialog(CommonDialog::class.java)
            assertEquals(listOf("failed:当前的网络不给力，请检查网络连接！"), results)
            assertEquals("重试", retry.text("mw_tv_confirm"))
            // Restarted on the same port because the SDK keeps the base URL it read first. A
            // server on any other port would never be reached.
            server = SdkStubServer.start(port)
            retry.click("mw_tv_confirm")
            // A retried init that succeeds still asks for privacy consent before reporting
            // success.
            awaitDialog(UserPrivateAgreementDialog::class.java).click("mw_tv_confirm")
            waitUntil { results.size == 2 }
            assertEquals("ok", results[1])
        } finally {
            // `server` was reassigned, so this stops the restarted instance.
            server.stop()
            if (shared != null) System.setProperty("belnotra.base.url", shared)
        }
    }
}
