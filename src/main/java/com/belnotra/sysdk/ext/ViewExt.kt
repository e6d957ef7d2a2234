/*
 * Extension helpers for views: visibility toggles, a text-change listener built from a
 * TextWatchDsl block, switching an EditText between masked and plain text, and a fixed WebView
 * configuration. setVisibleOrInvisible keeps the view's layout space when hidden, while
 * setVisibleOrGone removes it.
 */
package com.belnotra.sysdk.ext

import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView

/**
 * 显示
 */
fun <T : View> T.visible() {
    visibility = View.VISIBLE
}


/**
 * 不显示
 */
fun <T : View> T.gone() {
    visibility = View.GONE
}

/**
 * 不显示
 */
fun <T : View> T.invisible() {
    visibility = View.INVISIBLE
}
/**
 * 设置view的显示状态
 */
fun View.setVisibleOrInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}
/**
 * 设置view的显示状态
 */
fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
/**
 * 配置TextView 监听 Dsl块
 */
fun TextView.addTextChangedListenerDsl(init: TextWatchDsl.() -> Unit) {

    val listener = TextWatchDsl()

    // The block runs on the new watcher before it is registered, so its lambdas are in place
    // before the first change arrives; callbacks the block leaves unset stay null and are skipped.
    listener.init()

    addTextChangedListener(listener)

}

/**
 * 修改EditText 文字可见性
 *
 * @param isVisible true 可见
 *
 */
fun EditText.changeVisible(isVisible:Boolean) {
    // Plain text uses HideReturnsTransformationMethod and masked text uses
    // PasswordTransformationMethod.
    transformationMethod = if (isVisible) {
        HideReturnsTransformationMethod.getInstance()
    } else {
        PasswordTransformationMethod.getInstance()
    }
}
fun WebView.initSetting(){
    val settings = this.settings
    // 启用JavaScript
    settings.javaScriptEnabled = true
    // 允许JavaScript自动打开窗口
    settings.javaScriptCanOpenWindowsAutomatically = true
    // 启用或禁止WebView访问文件数据
    settings.allowFileAccess = true
    // 触摸放大缩小
    settings.setSupportZoom(true)
    settings.builtInZoomControls = true
    // 不使用宽视口
    settings.useWideViewPort = false
    // 设置WebView是否显示默认的屏幕缩放控件
    settings.displayZoomControls = false
    // 页面默认编码
    settings.defaultTextEncodingName = "utf-8"
    // DOM 存储
    settings.setDomStorageEnabled(true)
    // 定位权限
    settings.setGeolocationEnabled(true)
    // 应用缓存大小上限
    settings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
    // 布局算法：列宽不超过屏幕宽度
    settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
    // 指示 WebView 加载页面的概览
    settings.loadWithOverviewMode = true
    // 插件状态：按需加载
    settings.pluginState = WebSettings.PluginState.ON_DEMAND
    settings.setAppCacheEnabled(true)
    // 加载网络图片
    settings.blockNetworkImage = false
    // The comparison is strict, so mixed content is set only above API 21 and skipped on 21
    // itself.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
        // 在HTTPS页面中按兼容模式加载HTTP资源（图片、媒体等）
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }
    // 文字缩放比例
    settings.textZoom = 90
}
