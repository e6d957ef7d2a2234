/*
 * Hosts a web page that drives the game SDK through a JavaScript bridge named "Android". When the
 * page calls login, the SDK is configured and initialised, and then its login is started. The
 * result goes back to the page as JSON passed to the page's userInfo function. The page also sends
 * JSON for payment and role info, which is parsed into SDK entities. Back key presses, permission
 * results and destruction are forwarded to BelnoTraGame.
 */
package com.belnotra.szlq_qh;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belnotra.sysdk.callback.ExitGameCallback;
import com.belnotra.sysdk.callback.LoginCallback;
import com.belnotra.sysdk.callback.PayCallback;
import com.belnotra.sysdk.common.constant.ScreenType;
import com.belnotra.sysdk.entity.PayParams;
import com.belnotra.sysdk.entity.RoleInfo;
import com.belnotra.sysdk.entity.UserInfo;
import com.belnotra.sysdk.http.callback.InitCallback;
import com.belnotra.sysdk.main.BelnoTraConfig;
import com.belnotra.sysdk.main.BelnoTraGame;
import com.belnotra.szlq_qh.bean.LoadingEventBean;
import com.belnotra.szlq_qh.bean.LoginCallBean;
import com.belnotra.szlq_qh.event.LoadingEvent;
import com.belnotra.szlq_qh.utils.GsonUtils;
import com.belnotra.szlq_qh.view.MyWebView;

public class MainActivity extends Activity {


    private MyWebView webView;
    private RelativeLayout rlView;
    private View view;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        rlView = findViewById(R.id.rlView);
        view = findViewById(R.id.view);
        // Page script calls login, payOrder, notifyZone and downloadApk on this activity under the
        // name "Android".
        webView.addJavascriptInterface(this, "Android");
    }

    private static final int ACCESS_COARSE_LOCATION = 0x320;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the SDK can handle the results of permission requests it made itself.
        BelnoTraGame.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

    /**
     * Runs again in full each time the page calls login. The exit callback is registered before
     * init, so an exit confirmed through exitGame finishes this activity.
     */
    private void init() {
        BelnoTraConfig config = BelnoTraConfig.create()
                .setAppId("YOUR_APP_ID") //app id
                .setClientKey("YOUR_CLIENT_KEY") //client key
                .setLogEnable(true) // log debug
                .setScreenType(ScreenType.LANDSCAPE) //横、竖屏
                .build();
        BelnoTraGame.registerExitGameCallback(new ExitGameCallback() {
            @Override
            public void onExitGame() {
                MainActivity.this.finish();
            }
        });

        BelnoTraGame.init(MainActivity.this, config, new InitCallback() {
            @Override
            public void onSuccess() {
                // The init callback's thread is not set by this code, so the SDK login is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //登录
                        BelnoTraGame.login(MainActivity.this, new LoginCallback() {
                            @Override
                            public void onLoginSuccess(UserInfo info) {
                                String uid = info.getUid();
                                String uname = info.getUsername();
                                String token = info.getToken();
                                // The SDK age becomes qhage in the bean sent to the page.
                                loginSuccess(token,uid,uname,info.getAge());
                                Log.e("uid" ,uid);
                            }

                            @Override
                            public void onLoginCancel() {
                                loginFailure("登陆取消");
                            }
                        });

                    }
                });

            }

            @Override
            public void onFailed(String errorMsg) {
                loginFailure(errorMsg);
            }
        });
    }

    /**
     * Builds the success payload. The bean carries code "1" and the outer event carries "200". The
     * uid fills both uid and xid, the token fills both access_token and token, and gameuid is left
     * empty.
     */
    private void loginSuccess(String token , String uid, String uname, int age) {
        LoginCallBean bean = new LoginCallBean();
        bean.setUid(uid);
        bean.setCode("1");
        bean.setQhage(age);
        bean.setAccess_token(token);
        bean.setMsg("登陆成功");
        bean.setGameuid("");
        bean.setXid(uid);
        bean.setUname(uname);
        bean.setShowxh(1);
        bean.setToken(token);
        bean.setUnid("mowanapp");
        final LoadingEvent<LoginCallBean> event = new LoadingEvent<>();
        event.setCode("200");
        event.setMsg("登陆成功");
        event.setData(bean);
        // loadUrl has to run on the UI thread, and the login callback's thread is not fixed here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:userInfo('" + GsonUtils.toJson(event) + "')");
            }
        });

    }

    /**
     * Failure payload with code "507" and data prefixed with "resultMsg = ". For example, a
     * cancelled login sends the data "resultMsg = 登陆取消". Init failures and login cancellations
     * both end here.
     */
    private void loginFailure(String error) {
        final LoadingEventBean event = new LoadingEventBean<>();
        event.setCode("507");
        event.setData("resultMsg = " + error);
        event.setMsg("登陆失败");
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:userInfo('" + GsonUtils.toJson(event) + "')");
            }
        });
    }

    @JavascriptInterface
    public void login() {
        // WebView runs bridge methods on its own background thread, so SDK setup is moved to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.init();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            BelnoTraGame.exitGame(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @JavascriptInterface
    public void payOrder(String order) {
        // The order JSON from the page is mapped straight onto PayParams. Unlike login, this runs
        // on the bridge thread rather than being posted to the UI thread.
        PayParams payParams = GsonUtils.fromJson(order, PayParams.class);
        Log.e("payOrder", order);
        //支付
        BelnoTraGame.pay(this, payParams, new PayCallback() {
            @Override
            public void onPaySuccess() {
                // 支付成功
            }

            @Override
            public void onPayFail(String errorMsg) {
                // 支付失败
                Log.e("payOrder.onPayFail:", errorMsg);
                Toast.makeText(MainActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the SDK release anything it holds for this activity.
        BelnoTraGame.onDestroyed(this);
    }

    @JavascriptInterface
    public void notifyZone(String json) {
        //提交角色信息
        Log.e("notifyZone",json );
        // The page reports role and zone data as JSON, which is parsed into RoleInfo and submitted
        // to the SDK.
        BelnoTraGame.submitRoleInfo(this, GsonUtils.fromJson(json, RoleInfo.class));
    }

    @JavascriptInterface
    public void downloadApk(String jsonString, String s) {

    }
}
