/*
 * Runs the demo's MainActivity under Robolectric as a single test that prints what a user would
 * see instead of asserting it. It resets TestEnv, builds the activity, triggers login, prints the
 * consent dialog and taps agree. It then waits for the next dialog on top and prints it, along
 * with any toast and the last URL loaded into the WebView.
 */
package com.belnotra.szlq_qh

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.belnotra.sysdk.TestEnv
import com.belnotra.sysdk.TestEnv.click
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.login.UserPrivateAgreementDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The demo's start under Robolectric, its host: starts the stand-in server, launches MainActivity, calls the page
 * bridge's login() as the game page would, and prints what the app shows. Run: see README.
 */
@RunWith(RobolectricTestRunner::class)
class DemoLauncher {
    /**
     * Walks the view tree depth first, in child order, keeping the text of each shown, non-blank
     * TextView. Buttons and edit texts are included because they extend TextView.
     */
    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> if (v.isShown && v.text.isNotBlank()) listOf(v.text.toString()) else listOf()
        else -> listOf()
    }

    /**
     * Prints the class name and then each visible text, with newlines flattened so every text
     * stays on one output line. mRootView must already be set.
     */
    private fun show(dialog: BaseDialog) {
        println("[demo] dialog on top: ${dialog.javaClass.simpleName}")
        texts(dialog.mRootView!!).forEach { println("[demo]   | " + it.replace("\n", " ")) }
    }

    @Test
    fun start() {
        TestEnv.reset()
        println("[demo] stand-in server at ${TestEnv.server.baseUrl()}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)!!
        println("[demo] ${activity.javaClass.simpleName} running; page bridge \"Android\" registered: " +
                (shadowOf(webView).getJavascriptInterface("Android") != null))
        println("[demo] page calls Android.login()")
        activity.login()
        val consent = TestEnv.awaitDialog(UserPrivateAgreementDialog::class.java)
        // Printed once the consent dialog is up, at which point Config.initEntity must be filled
        // or the !! ends the run.
        println("[demo] init answered: service open=${!Config.initEntity!!.isCloseService()}, h5 pay=${Config.PAY_MODE_H5}")
        show(consent)
        println("[demo] user taps 同意")
        consent.click("mw_tv_confirm")
        // Compares by identity, waiting until some dialog other than the consent dialog is on top.
        TestEnv.waitUntil { TestEnv.top() !== consent && TestEnv.top() != null }
        show(TestEnv.top()!!)
        // The toast line is printed only if at least one toast was shown.
        ShadowToast.shownToastCount().takeIf { it > 0 }?.let { println("[demo] toast: ${ShadowToast.getTextOfLatestToast()}") }
        println("[demo] javascript handed to the page: ${shadowOf(webView).lastLoadedUrl ?: "(none yet)"}")
    }
}
