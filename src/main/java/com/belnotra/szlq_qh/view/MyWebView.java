/*
 * A WebView for game H5 content that enables JavaScript when it is inflated from XML.
 */
package com.belnotra.szlq_qh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 游戏 H5 容器
 */
public class MyWebView extends WebView {

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
