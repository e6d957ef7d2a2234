/*
 * Starts MainActivity under Robolectric and walks its sign-in path. The page's WebView must have
 * JavaScript on and a JavaScript interface named "Android". Then login() must bring up the consent
 * dialog, and clicking its confirm view must bring up the login dialog with username and login
 * views. TestEnv.reset runs before each test and TestEnv.settle after it.
 */
package com.belnotra.szlq_qh

import android.webkit.WebView
import com.belnotra.sysdk.TestEnv
import com.belnotra.sysdk.TestEnv.click
import com.belnotra.sysdk.TestEnv.view
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.login.UserPrivateAgreementDialog
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @After
    fun settle() = TestEnv.settle()

    @Before
    fun setUp() = TestEnv.reset()

    @Test
    fun pageLoginInitsThenShowsConsentThenLogin() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)!!
        assertTrue(webView.settings.javaScriptEnabled)
        assertNotNull(shadowOf(webView).getJavascriptInterface("Android"))

        activity.login()
        val consent = TestEnv.awaitDialog(UserPrivateAgreementDialog::class.java)
        // This check runs only after awaitDialog has returned, so Config.initEntity must already
        // be set by the time the consent dialog shows.
        assertNotNull(Config.initEntity)
        consent.click("mw_tv_confirm")
        val login = TestEnv.awaitDialog(LoginDialog::class.java)
        assertNotNull(login.view("mw_et_username"))
        assertNotNull(login.view("mw_tv_login"))
    }
}
