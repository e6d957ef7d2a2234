/*
 * Declares the operations that the BelnoTraGame static entry point forwards to: setup with a
 * config and init callback, login state, login and logout, name verification, role reporting,
 * payment, exit, permission results, callback registration and teardown. The shared instance is
 * obtained through BelnoTraGameImpl.getInstance().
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

public interface IBelnoTraGame {
    /**
     * Receives the BelnoTraConfig made by its Builder together with the host Activity.
     */
    void init(Activity activity, BelnoTraConfig config, InitCallback initCallback);

    /**
     * BelnoTraGame has no wrapper for this method, so it is reached only through the instance
     * itself.
     */
    void initPermission(Activity activity);

    boolean isLogin();

    void login(Activity activity, LoginCallback loginCallback);

    void logout();

    void showVerifyNameDialog(Activity activity, VerifyNameCallback verifyNameCallback);

    void submitRoleInfo(Activity activity, RoleInfo roleInfo);

    void pay(Activity activity, PayParams payParams, PayCallback payCallback);

    void exitGame(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * These two calls register a listener ahead of time. login, pay and showVerifyNameDialog
     * instead take a callback with each request.
     */
    void registerSwitchAccountCallback(SwitchAccountCallback switchAccountCallback);

    void registerExitGameCallback(ExitGameCallback exitGameCallback);

    void onDestroyed(Context context);
}
