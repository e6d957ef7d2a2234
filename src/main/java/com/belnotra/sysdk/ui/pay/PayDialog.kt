/*
 * Shows a payment dialog for the product in a serialized PayParams, then hands the payment to a
 * web page. initData fills the name and price labels and sends a signed payInit request. A click
 * on mw_tv_pay runs doPay, which signs the order fields with MD5 and, on success, swaps the
 * product panel for the WebView and loads the returned URL. CustomerWebClient then handles every
 * navigation in that WebView: URLs that SdkRepositoryInterface.isPayPage accepts reload in place,
 * and any other URL goes to an external ACTION_VIEW intent.
 */
package com.belnotra.sysdk.ui.pay

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.belnotra.sysdk.common.constant.ScreenType
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.ext.invisible
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util

class PayDialog : BaseDialog() {

    /**
     * Read lazily on first use; the cast to non-null PayParams throws if arguments lack
     * KEY_PAY_PARAMS, so the dialog must be built through newInstance.
     */
    private val mPayParams: PayParams by lazy {
        arguments?.getSerializable(KEY_PAY_PARAMS) as PayParams
    }

    /**
     * Views are looked up by resource name on first access, then kept by lazy.
     */
    private val webView by lazy { findView<WebView>("mw_webView") }
    private val llPayContent by lazy { findView<LinearLayout>("mw_ll_pay_content") }
    private val flWebContent by lazy { findView<FrameLayout>("mw_fl_webView") }

    companion object {
        const val KEY_PAY_PARAMS = "key_pay_params"
        /**
         * Packs the params into the arguments bundle so mPayParams can read them back, including
         * after the fragment is recreated from its arguments.
         */
        fun newInstance(payParams: PayParams): PayDialog {
            val bundle = Bundle()
            bundle.putSerializable(KEY_PAY_PARAMS, payParams)
            val dialog = PayDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * LANDSCAPE selects mw_pay_horizontal; any other screen type selects mw_pay_portrait.
     */
    override fun getLayoutName() =
        if (SdkConstants.SCREEN_TYPE == ScreenType.LANDSCAPE) "mw_pay_horizontal" else "mw_pay_portrait"

    override fun initData() {
        mPayParams.apply {
            findView<TextView>("mw_tv_product_name").text = "商品名称：$productNAME"
            findView<TextView>("mw_tv_amount").text = "¥${origPrice}"
        }
        // The payInit reply is not used here, since its success handler is empty.
        payInit()
    }

    override fun initListener() {
        setClickListener("mw_tv_pay") { doPay() }
    }

    override fun initView() {
        initWebView()
    }

    //支付方法
    private fun doPay() {
        // The sign input lists the order fields in this fixed order joined by &, with CLIENT_KEY
        // appended straight after the extend value and no separator. Reordering or renaming a
        // field changes the MD5 sign. A null uid or app_uid is interpolated as the text null.
        val key =
            "deviceType=1&" +
                    "appid=${SdkConstants.APP_ID}&" +
                    "channel=${SdkConstants.getChannelId()}&" +
                    "uid=${UserHelper.userInfo?.uid}&" +
                    "app_uid=${UserHelper.smallUserInfo?.app_uid}&" +
                    "serverID=${mPayParams.serverID}&" +
                    "serverNAME=${mPayParams.serverNAME}&" +
                    "roleID=${mPayParams.roleID}&" +
                    "roleNAME=${mPayParams.roleNAME}&" +
                    "productID=${mPayParams.productID}&" +
                    "productNAME=${mPayParams.productNAME}&" +
                    "payType=${PayDialogActivity.PAY_TYPE_WECHAT}&" +
                    "payMode=1&" +
                    "amount=${mPayParams.origPrice}&" +
                    "extend=${mPayParams.extension}" + SdkConstants.CLIENT_KEY
        // The values mirror those in key: origPrice is sent as a string, and payType and payMode
        // match the signed PAY_TYPE_WECHAT and 1.
        request(
            RetrofitClient.api.pay(
                "${mPayParams.origPrice}",
                mPayParams.serverID,
                mPayParams.serverNAME,
                mPayParams.roleID,
                mPayParams.roleNAME,
                mPayParams.productID,
                mPayParams.productNAME,
                "${PayDialogActivity.PAY_TYPE_WECHAT}",
                "1",
                mPayParams.extension,
                "${mPayParams.origPrice}",
                "0",
                "0",
                sign = MD5Util.getMD5(key)
            ), isShowErrorToast = true, success = {
                llPayContent.invisible()
                flWebContent.visible()
                SdkRepositoryInterface.getInstance().payHost = Uri.parse(it.url).host
                webView.loadUrl(it.url, HashMap<String, String>().apply { put("Referer", it.url) })
            })
    }

    private fun initWebView() {
        // Cache and history are cleared whenever the view is set up, so no earlier page is reused.
        webView.clearCache(true)
        webView.clearHistory()
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.builtInZoomControls = false
        webSettings.displayZoomControls = false
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.allowFileAccess = true
        webView.isDrawingCacheEnabled = false
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.savePassword = true
        webSettings.safeBrowsingEnabled = false
        webSettings.textZoom = 100 // 文本缩放的百分比
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.allowFileAccessFromFileURLs = false
            webSettings.allowUniversalAccessFromFileURLs = false
        }
        webSettings.allowContentAccess = true
        webSettings.setAppCacheEnabled(false)
        // Exposes the SdkRepositoryInterface singleton to page scripts as Android; it is the same
        // instance that doPay gives payHost.
        webView.addJavascriptInterface(SdkRepositoryInterface.getInstance(), "Android")
        webView.webViewClient = CustomerWebClient()
    }

    /**
     * 充值金额初始化
     */
    private fun payInit() {
        // The sign covers appid, amount, token and uid in this order, with CLIENT_KEY appended
        // without a separator. With no logged-in user, token and uid become the text null.
        val key = "appid=${SdkConstants.APP_ID}&amount=${mPayParams.origPrice}&token=" +
                "${UserHelper.userInfo?.token}&uid=${UserHelper.userInfo?.uid}" +
                "${SdkConstants.CLIENT_KEY}"
        val sign = MD5Util.getMD5(key)
        request(RetrofitClient.api.payInit(amount = "${mPayParams.origPrice}", sign = sign),
            {}, isShowErrorToast = true, success = {})
    }

    inner class CustomerWebClient : WebViewClient() {

        /**
         * Always returns true, so the WebView never navigates on its own. Pay pages are reloaded
         * here with their own URL as the Referer header.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            Logger.i("shouldOverrideUrlLoading", url)

            return if (SdkRepositoryInterface.getInstance().isPayPage(url)) {
                view.loadUrl(url, HashMap<String, String>().apply { put("Referer", url) })
                true
            } else {
                // If no activity can open the URL, the exception is printed and the navigation is
                // simply dropped.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, request.url)
                    mActivity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                true
            }
        }

        /**
         * String overload used by older WebView versions: the routing is the same, but pay pages
         * reload without a Referer header.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Logger.i("shouldOverrideUrlLoading", url)

            return if (SdkRepositoryInterface.getInstance().isPayPage(url)) {
                view.loadUrl(url)
                true
            } else {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    mActivity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                true
            }
        }
    }
}
