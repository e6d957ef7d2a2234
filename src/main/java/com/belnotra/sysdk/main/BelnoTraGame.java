/*
 * A static entry point where each method passes its arguments to one shared IBelnoTraGame
 * delegate, taken from BelnoTraGameImpl.getInstance(). Only showVerifyNameDialog adds logic of its
 * own, a login check before delegating. The delegate sits in a public static field, so reassigning
 * it sends every later call here to the new object. initPermission from the interface has no
 * static wrapper here.
 */
package com.belnotra.sysdk.main;

import android.app.Activity;
import android.content.Context;

import com.belnotra.sysdk.callback.ExitGameCallback;
import com.belnotra.sysdk.callback.LoginCallback;
import com.belnotra.sysdk.callback.PayCallback;
import com.belnotra.sysdk.callback.SwitchAccountCallback;
import com.belnotra.sysdk.callback.VerifyNameCallback;
import com.belnotra.sysdk.entity.PayParams;
import com.belnotra.sysdk.entity.RoleInfo;
import com.belnotra.sysdk.http.callback.InitCallback;
import com.belnotra.sysdk.utils.ToastUtils;

public class BelnoTraGame {
    /**
     * Set during class initialisation, so the first use of any method here triggers getInstance().
     * The field is not final and can be replaced.
     */
    public static IBelnoTraGame sBelnoTraGame = BelnoTraGameImpl.getInstance();

    public static void exitGame(Activity activity) {
        sBelnoTraGame.exitGame(activity);
    }

    public static void init(Activity activity, BelnoTraConfig belnoTraConfig, InitCallback initCallback) {
        sBelnoTraGame.init(activity, belnoTraConfig, initCallback);
    }

    public static boolean isLogin() {
        return sBelnoTraGame.isLogin();
    }

    public static void login(Activity activity, LoginCallback loginCallback) {
        sBelnoTraGame.login(activity, loginCallback);
    }

    public static void logout() {
        sBelnoTraGame.logout();
    }

    public static void onDestroyed(Context context) {
        sBelnoTraGame.onDestroyed(context);
    }

    /**
     * The host Activity must pass its permission results through here, or the delegate never
     * receives them.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        sBelnoTraGame.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void pay(Activity activity, PayParams payParams, PayCallback payCallback) {
        sBelnoTraGame.pay(activity, payParams, payCallback);
    }

    /**
     * 注册退出游戏回调。
     *
     * @param exitGameCallback 回调接口
     */
    public static void registerExitGameCallback(ExitGameCallback exitGameCallback) {
        sBelnoTraGame.registerExitGameCallback(exitGameCallback);
    }

    public static void registerSwitchAccountCallback(SwitchAccountCallback switchAccountCallback) {
        sBelnoTraGame.registerSwitchAccountCallback(switchAccountCallback);
    }

    public static void showVerifyNameDialog(Activity activity, VerifyNameCallback verifyNameCallback) {
        // The check uses the same delegate's isLogin(). When no one is logged in, a toast asks the
        // user to log in first and returns early, so the delegate is not called and the callback
        // is not passed on.
        if (!isLogin()) {
            ToastUtils.showToast(activity, "请先登录");
            return;
        }
        sBelnoTraGame.showVerifyNameDialog(activity, verifyNameCallback);
    }

    public static void submitRoleInfo(Activity activity, RoleInfo roleInfo) {
        sBelnoTraGame.submitRoleInfo(activity, roleInfo);
    }
}
