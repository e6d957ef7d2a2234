/*
 * Hosts a pay-center web page in a sized WebView and hands payment hand-off links to outside apps.
 * onCreate fixes orientation and window flags, builds the page URL from the shared
 * SdkRepositoryInterface and the PayParams extra, then starts loading behind a loading dialog.
 * CustomerWebClient keeps pay-host links inside the WebView and opens all others through
 * ACTION_VIEW intents, recording the order id and whether a weixin link was followed. The isError
 * flag, set by error callbacks and read in onPageFinished, picks whether the frame shows the
 * WebView or a retry panel. On return from a weixin hand-off, onResume queries the order status
 * and reloads the page.
 */
package com.belnotra.sysdk.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnotra.sysdk.callback.CallbackManager;
import com.belnotra.sysdk.callback.PayCallback;
import com.belnotra.sysdk.common.constant.ScreenType;
import com.belnotra.sysdk.common.java.SdkConstants;
import com.belnotra.sysdk.entity.PayParams;
import com.belnotra.sysdk.entity.WXPayQueryEntity;
import com.belnotra.sysdk.http.Network;
import com.belnotra.sysdk.http.RetrofitClient;
import com.belnotra.sysdk.manager.ActivityManager;
import com.belnotra.sysdk.utils.AppUtils;
import com.belnotra.sysdk.utils.Logger;
import com.belnotra.sysdk.utils.MD5Util;
import com.belnotra.sysdk.utils.ResourceUtils;
import com.belnotra.sysdk.utils.ScreenUtils;
import com.belnotra.sysdk.utils.ToastUtils;
import com.belnotra.sysdk.widget.LoadingDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PayCenterActivity extends Activity {

  public WebView webView;
  public RelativeLayout errorView;
  public FrameLayout frameLayout;
  public LoadingDialog loadingDialog;
  /**
   * Set by the error callbacks and reset in onPageStarted; onPageFinished reads it to choose
   * between the error panel and the WebView.
   */
  public boolean isError = false;
  /**
   * View id given to the error text so the retry button can be placed below it with a
   * RelativeLayout rule.
   */
  public int contentId = 10003;
  /**
   * Eight values, an x and y radius for each of the four corners, as
   * GradientDrawable.setCornerRadii expects.
   */
  public float[] retryCornerRadii = new float[]{10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f};
  /**
   * Starts as the bare pay-center address; initUrl appends the query once in onCreate, and every
   * later reload uses the full string.
   */
  public String url = SdkConstants.PAY_CENTER_URL;
  public PayParams payParams;
  public int dp10;
  /**
   * Reloads the full query URL, and onPageStarted then clears the error panel out of the frame.
   */
  public View.OnClickListener retryClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      webView.loadUrl(url);
    }
  };
  public WebSettings settings;
  // 微信支付
  public Handler mHandler = new Handler();
  /**
   * Taken from the order query parameter of in-page links; kept after use, so a later weixin
   * return queries this order unless a newer link replaces it.
   */
  public String order;
  /**
   * True when the last link sent to another app contained "weixin"; onResume consumes it.
   */
  public boolean is_wx = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.i("PayCenterActivity", "onCreate");
    //设置屏幕方向
    if (SdkConstants.SCREEN_TYPE == ScreenType.LANDSCAPE){
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }else{
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    //去标题栏
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    //去状态栏
    this.getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // start puts this extra; without it payParams stays null and initUrl fails when it calls
    // toJson.
    payParams = (PayParams) intent.getSerializableExtra(PayDialogActivity.KEY_PAY_PARAMS);
    ActivityManager.addActivity(this);
    dp10 = ScreenUtils.dp2px(this, 10);
    setContentView(ResourceUtils.getLayoutId(this, "mw_activity_pay_center"));
    webView = findViewById(ResourceUtils.getViewId(this, "mw_webView"));
    ViewGroup.LayoutParams layoutParams;
    frameLayout = findViewById(ResourceUtils.getViewId(this, "mw_fl_content"));
    layoutParams = frameLayout.getLayoutParams();
    int width,height;
    // Sizes the content frame from the screen: on a 1080 px tall landscape screen, height is
    // (int)(1080*0.87) = 939 and width (int)(939*1.48) = 1389; on a 1080 px wide portrait screen,
    // width is 993 and height (int)(993*1.24) = 1231.
    if (SdkConstants.SCREEN_TYPE == ScreenType.LANDSCAPE){
      height = (int) (ScreenUtils.getScreenHeight(this) *0.87f);
      width = (int)(height*1.48f);
      layoutParams.width = width;
      layoutParams.height = height;
    }else{
      width = (int) (ScreenUtils.getScreenWidth(this)*0.92f);
      height = (int) (width*1.24f);
      layoutParams.width = width;
      layoutParams.height = height;
    }

    frameLayout.setLayoutParams(layoutParams);
    initWebView();
    initErrorView();
    // initErrorView runs before the dialog exists, so its dismiss call does nothing here; the
    // dialog is later closed at 100% progress or by an error.
    showLoadingDialog();
  }

  @Override
  public void onDestroy() {
    ActivityManager.removeActivity(this);
    super.onDestroy();
  }


  /**
   * A fresh panel is built on every load error and replaces the field, so onPageFinished always
   * attaches the newest one; it also dismisses the loading dialog.
   */
  private void initErrorView() {
    dismissLoadingDialog();
    errorView = new RelativeLayout(this);
    errorView.setBackgroundColor(Color.WHITE);
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
            .LayoutParams.MATCH_PARENT);
    errorView.setLayoutParams(layoutParams);
    TextView errorTextView = new TextView(this);
    errorTextView.setId(contentId);
    errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    errorTextView.setTextColor(Color.BLACK);
    errorTextView.setText("页面加载错误,请重试...");
    RelativeLayout.LayoutParams errLayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
            .LayoutParams.WRAP_CONTENT);
    errLayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    errorTextView.setLayoutParams(errLayParams);
    errorView.addView(errorTextView);
    TextView retryView = new TextView(this);
    retryView.setText("重试");
    retryView.setTextColor(Color.WHITE);
    retryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    GradientDrawable drawable = new GradientDrawable();
    drawable.setCornerRadii(retryCornerRadii);
    drawable.setColor(Color.BLUE);
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
      retryView.setBackground(drawable);
    } else {
      retryView.setBackgroundColor(Color.BLUE);
    }
    // With dp10 at 30 px, the button gets 60 px side padding and 10 px top and bottom padding.
    int paddingLeftAndRight = dp10 * 2;
    int paddingTopAndBottom = dp10 / 3;
    retryView.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
    RelativeLayout.LayoutParams rLayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
            .LayoutParams.WRAP_CONTENT);
    rLayParams.topMargin = dp10;
    rLayParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    rLayParams.addRule(RelativeLayout.BELOW, contentId);
    retryView.setLayoutParams(rLayParams);
    errorView.addView(retryView);
    retryView.setOnClickListener(retryClickListener);
  }

  private void initWebView() {
    // Cache and history are wiped and LOAD_NO_CACHE is set, so each visit fetches the pay page
    // fresh.
    webView.clearCache(true);
    webView.clearHistory();
    settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setBuiltInZoomControls(false);
    settings.setDisplayZoomControls(false);
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setAllowFileAccess(true);
    webView.setDrawingCacheEnabled(false);
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setAppCacheEnabled(true);
    settings.setSavePassword(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      settings.setSafeBrowsingEnabled(false);
    }
    settings.setTextZoom(100);
    //列宽不超过屏幕宽度
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      settings.setAllowFileAccessFromFileURLs(false);
      settings.setAllowUniversalAccessFromFileURLs(false);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
    settings.setAllowContentAccess(true);
    // This call comes after the earlier setAppCacheEnabled(true), so the app cache ends up off.
    settings.setAppCacheEnabled(false);
    SdkRepositoryInterface sdkRepositoryInterface = SdkRepositoryInterface.getInstance();
    // Exposes the shared singleton to page scripts under the name "Android"; the same instance
    // feeds the query parameters in initUrl.
    webView.addJavascriptInterface(sdkRepositoryInterface, "Android");
    webView.setWebViewClient(new CustomerWebClient());
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100)
          dismissLoadingDialog();
      }
    });
    // The query must be appended before loadUrl, or the page would load without the user and order
    // parameters.
    initUrl(sdkRepositoryInterface);
    webView.loadUrl(url);
  }

  private void initUrl(SdkRepositoryInterface sdkRepositoryInterface) {
    // payParams is JSON-encoded and then URI-encoded so its characters survive inside a single
    // query value.
    url += "?" + "uid=" + sdkRepositoryInterface.getUid() + "&cuid=" + sdkRepositoryInterface.getCUid() + "&appId=" + sdkRepositoryInterface.getAppId() + "&appKey=" + sdkRepositoryInterface.getAppKey() + "&payParams=" +
            Uri.encode(payParams.toJson());
    // Records the host of the built URL on the shared instance before any loading starts, ahead of
    // the isPayPage checks in the web client.
    sdkRepositoryInterface.payHost = Uri.parse(url).getHost();
  }

  public class CustomerWebClient extends WebViewClient {
    private CustomerWebClient() {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // Removes the error panel left by a failed load; onPageFinished then adds the WebView or a
      // new error panel.
      if (isError)
        removeAllViews();
      isError = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Logger.i("shouldOverrideUrlLoading",url);
      // 如果不是http或https协议，或不在支付页面的主机上，
      if (!SdkRepositoryInterface.getInstance().isPayPage(url)) {
        // This String overload has no app-installed check; it just flags weixin links and fires
        // the intent, and a failed startActivity is only logged.
        if (url.contains("weixin")){
          is_wx = true;
        }else{
          is_wx = false;
        }
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          startActivity(intent);
        }catch (Exception e){
          e.printStackTrace();
        }
        return true;
      }
      // Remembers the order id from pay-host links, which the onResume status query needs, then
      // loads the link in this WebView.
      if (url.contains("order")){
        order = Uri.parse(url).getQueryParameter("order");
      }
      view.loadUrl(url);
      return true;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
      // The url parameter shadows the field, so the pay-center address has to be reached through
      // PayCenterActivity.this.url.
      String url = String.valueOf(req.getUrl());
      Logger.i("shouldOverrideUrlLoading",url);
      // 如果不是http或https协议，或不在支付页面的主机上，
      if (!SdkRepositoryInterface.getInstance().isPayPage(url)) {
        if (url.contains("weixin")){
          is_wx = true;
          // Without the app installed, the user sees a toast and the pay-center page reloads, so
          // is_wx stays true with no hand-off having happened.
          if (!AppUtils.isWeixinAvilible(PayCenterActivity.this)){
            ToastUtils.showToast(PayCenterActivity.this,"请安装最新版微信");
            webView.loadUrl(PayCenterActivity.this.url);
            return true;
          }
        }else{
          is_wx = false;
        }
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW, req.getUrl());
          startActivity(intent);
        }catch (Exception e){
          e.printStackTrace();
        }
        return true;
      }
      if (url.contains("order")){
        order = Uri.parse(url).getQueryParameter("order");
      }
      view.loadUrl(url);
      return true;
    }
    @Override
    public void onPageFinished(WebView view, String url) {
      // Both branches first clear the frame, so exactly one of the WebView or the error panel is
      // shown after each load.
      if (!isError)
        showWebView();
      else if (isError)
        showWebError();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // The load is cancelled instead of going ahead past a certificate error, and the error panel
      // is shown.
      handler.cancel();
      isError = true;
      initErrorView();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      isError = true;
      initErrorView();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
      // Failures of sub-resources such as images are ignored; only a main-frame failure switches
      // to the error panel.
      if (!request.isForMainFrame()) return;
      isError = true;
      initErrorView();
    }
  }

  /**
   * Null-checked because the error callbacks could in principle arrive before onCreate assigns the
   * frame.
   */
  private void removeAllViews() {
    if (frameLayout != null)
      frameLayout.removeAllViews();
  }

  private void showWebError() {
    removeAllViews();
    frameLayout.addView(errorView);
  }

  private void showWebView() {
    removeAllViews();
    frameLayout.addView(webView);
  }

  private void showLoadingDialog() {
    // The dialog is created once and reused; it can be cancelled with back but not by touching
    // outside.
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog(this, false, true);
      loadingDialog.setCancelable(true);
      loadingDialog.setCanceledOnTouchOutside(false);
    }
    loadingDialog.show();
  }

  private void dismissLoadingDialog() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  @Override
  public void onBackPressed() {
    // Reports a cancellation to the registered pay callback, if any, every time the back key
    // closes this screen.
    super.onBackPressed();
    PayCallback callback = CallbackManager.getInstance().payCallback;
    if (callback!=null){
      callback.onPayFail("cancel pay");
    }
  }

  /**
   * The caller's PayParams travels as a Serializable extra under the key PayDialogActivity also
   * uses.
   */
  public static void start(Activity activity, PayParams payParams) {
    Intent intent = new Intent(activity, PayCenterActivity.class);
    intent.putExtra(PayDialogActivity.KEY_PAY_PARAMS, payParams);
    activity.startActivity(intent);
  }

  @Override
  public void onResume() {
    // The status query runs only when a weixin hand-off happened and an order id was captured;
    // without an order, only the delayed reload below runs.
    if (is_wx && !TextUtils.isEmpty(order)){
      // The signature is the lowercase MD5 of "orderID=" + order + CLIENT_KEY, and it goes with
      // the order to PAY_QUERY_URL.
      final String sign = MD5Util.md5("orderID=" + order + SdkConstants.CLIENT_KEY).toLowerCase();
      Network.INSTANCE.request(new Function1<Network.Execute<WXPayQueryEntity>, Unit>() {
        @Override
        public Unit invoke(Network.Execute<WXPayQueryEntity> execute) {
          execute.setShowDialog(false);
          execute.request(PayCenterActivity.this, RetrofitClient.INSTANCE.getApi().wxPayQuery(SdkConstants.PAY_QUERY_URL,order,sign));
          execute.onSuccess(new Function1<WXPayQueryEntity, Unit>() {
            @Override
            public Unit invoke(WXPayQueryEntity wxPayQueryEntity) {
              // Only statuses 1 and 2 with a non-empty URL cause navigation; any other result
              // leaves the page to the delayed reload.
              if (wxPayQueryEntity.getOrder_status() == 1 || wxPayQueryEntity.getOrder_status() == 2){
                if (!TextUtils.isEmpty(wxPayQueryEntity.getUrl())){
                  webView.loadUrl(wxPayQueryEntity.getUrl());
                }
              }
              return null;
            }
          });
          return null;
        }
      });
    }
    // The 50 ms reload of the pay-center URL is scheduled whether or not the status query runs,
    // and clearing is_wx makes it run once per hand-off.
    if (is_wx) {
      //微信支付返回后延迟50毫秒重新加载
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          webView.loadUrl(url);
        }
      }, 50);
      is_wx = false;
    }
    super.onResume();
  }
}
