/*
 * Implements the SDK's public game entry points on one lazily created shared instance. init copies
 * the caller's config into static fields of SdkConstants and Config, asks for storage and
 * phone-state permissions, prepares preferences and then hands off to InitManager. login, pay,
 * name verification and the exit and switch-account hooks store the caller's callbacks on the
 * CallbackManager singleton, where the dialogs and activities they open can reach them. pay picks
 * between a native pay dialog and an H5 pay center, fetching the H5 URLs first when they are not
 * yet known. submitRoleInfo and isLogin both depend on UserHelper holding a current user record.
 */
package com.belnotra.sysdk.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belnotra.sysdk.callback.CallbackManager;
import com.belnotra.sysdk.callback.ExitGameCallback;
import com.belnotra.sysdk.callback.LoginCallback;
import com.belnotra.sysdk.callback.PayCallback;
import com.belnotra.sysdk.callback.SwitchAccountCallback;
import com.belnotra.sysdk.callback.VerifyNameCallback;
import com.belnotra.sysdk.common.Config;
import com.belnotra.sysdk.common.constant.Constant;
import com.belnotra.sysdk.common.constant.ScreenType;
import com.belnotra.sysdk.common.java.ContextProvider;
import com.belnotra.sysdk.common.java.SdkConstants;
import com.belnotra.sysdk.database.UserHelper;
import com.belnotra.sysdk.database.UserInfoDao;
import com.belnotra.sysdk.entity.MapEntity;
import com.belnotra.sysdk.entity.PayParams;
import com.belnotra.sysdk.entity.RoleInfo;
import com.belnotra.sysdk.entity.SmallUsername;
import com.belnotra.sysdk.http.InitManager;
import com.belnotra.sysdk.http.PayUrlManager;
import com.belnotra.sysdk.http.RoleInfoSubmitManager;
import com.belnotra.sysdk.http.callback.InitCallback;
import com.belnotra.sysdk.http.callback.PayUrlCallback;
import com.belnotra.sysdk.manager.FloatViewManager;
import com.belnotra.sysdk.ui.login.RealNameDialog;
import com.belnotra.sysdk.ui.pay.PayCenterActivity;
import com.belnotra.sysdk.ui.pay.PayDialogActivity;
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface;
import com.belnotra.sysdk.utils.DialogUtils;
import com.belnotra.sysdk.utils.LogUtils;
import com.belnotra.sysdk.utils.PermissionUtils;
import com.belnotra.sysdk.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class BelnoTraGameImpl implements IBelnoTraGame {
    public static final int CODE_LOGIN_PERMISSION = 1024;

    /**
     * Filled on the first getInstance call; being public, it can also be read or assigned
     * directly.
     */
    public static BelnoTraGameImpl instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BelnoTraGameImpl getInstance() {
        if (instance == null) {
            instance = new BelnoTraGameImpl();
        }
        return instance;
    }

    @Override
    public void exitGame(Activity activity) {
        DialogUtils.showExitGameDialog(activity);
    }

    @Override
    public void init(Activity activity, BelnoTraConfig belnoTraConfig, InitCallback initCallback) {
        Log.i("BelnoTraGame", "魔玩初始化开始");
        ContextProvider.attachContext(activity);
        LogUtils.d("魔玩初始化权限代码执行开始");
        // requestPermissions is asynchronous on Android, so init goes on with the config without
        // waiting for the user's answer.
        initPermission(activity);
        LogUtils.d("魔玩初始化权限代码执行结束");
        // Set after the permission-step log calls, so those two LogUtils.d lines run under
        // whatever LOG_ENABLE held before this call.
        Config.LOG_ENABLE = belnoTraConfig.isLogEnable();
        LogUtils.d("魔玩SDK v5.0 初始化参数校验开始");
        // TextUtils.isEmpty treats null and "" alike; an empty appId only logs a message, APP_ID
        // keeps its earlier value and init still continues.
        if (TextUtils.isEmpty(belnoTraConfig.getAppId())) {
            LogUtils.d("请初始化AppId参数");
        } else {
            SdkConstants.APP_ID = belnoTraConfig.getAppId();
            LogUtils.d("已初始化参数appId：" + belnoTraConfig.getAppId());
        }
        if (TextUtils.isEmpty(belnoTraConfig.getClientKey())) {
            LogUtils.d("请初始化clientKey参数");
        } else {
            SdkConstants.CLIENT_KEY = belnoTraConfig.getClientKey();
            LogUtils.d("已初始化参数clientKey：" + belnoTraConfig.getClientKey());
        }
        // 0 = not set, 1 = landscape, 2 = portrait
        if (belnoTraConfig.getScreenType() == 0) {
            LogUtils.d("请初始化screenType参数");
        } else {
            SdkConstants.SCREEN_TYPE = belnoTraConfig.getScreenType();
            // Any nonzero value is stored, even one matching neither ScreenType constant; these
            // checks only choose which log line is written.
            if (belnoTraConfig.getScreenType() == ScreenType.LANDSCAPE) {
                LogUtils.d("已初始化参数screenType：ScreenType.LANDSCAPE");
            } else if (belnoTraConfig.getScreenType() == ScreenType.PORTRAIT) {
                LogUtils.d("已初始化参数screenType：ScreenType.PORTRAIT");
            }
        }
        LogUtils.d("魔玩初始化参数校验结束");
        PreferencesHelper.init(activity);
        // Runs last, after every static setting above is in place, and receives the caller's
        // InitCallback unchanged.
        InitManager.init(activity, initCallback);
    }

    @Override
    public void initPermission(Activity activity) {
        // Runtime permission checks exist from API 23; on older versions nothing is requested
        // here.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

            List<String> mPermissionList = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permission);
                }
            }
            // If even one of the three is missing, the whole array is requested again under
            // request code 0x767, not just the missing entries.
            if (mPermissionList.size() > 0) {
                ActivityCompat.requestPermissions(activity, permissions, 0x767);
            }
        }
    }

    @Override
    public boolean isLogin() {
        // Login state comes only from whether UserHelper returns a stored small-user record.
        return UserHelper.getSmallUserInfo() != null;
    }

    @Override
    public void login(Activity activity, LoginCallback loginCallback) {
        // Stored before any dialog opens so the login flow can report back through
        // CallbackManager.
        CallbackManager.getInstance().loginCallback = loginCallback;
        if (PermissionUtils.hasReadStoragePermission(activity)) {
            // The auto-login dialog needs read-storage permission, a saved last-login record and
            // Constant.IS_AUTO_LOGIN all at once; for example, permission granted but no saved
            // record gives the normal login dialog.
            if (new UserInfoDao(activity).getLastLoginUserInfo() != null && Constant.IS_AUTO_LOGIN) {
                DialogUtils.showAutoLoginDialog(activity);
            } else {
                DialogUtils.showLoginDialog(activity);
            }
        } else {
            DialogUtils.showLoginDialog(activity);
        }
    }

    @Override
    public void logout() {
        // The user is cleared first, then the switch-account callback is told; with none
        // registered the logout happens silently.
        UserHelper.logout();
        SwitchAccountCallback switchAccountCallback = CallbackManager.getInstance().switchAccountCallback;
        if (switchAccountCallback != null) {
            switchAccountCallback.onSwitchAccount();
        }
    }

    @Override
    public void onDestroyed(Context context) {
        FloatViewManager.getInstance().onDestroy(context);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void pay(Activity activity, PayParams payParams, PayCallback payCallback) {
        LogUtils.d("开启支付，参数：" + payParams.toJson());
        // Three paths: PAY_MODE_H5 off opens the native pay dialog; H5 with either URL empty
        // fetches URLs before opening the pay center; H5 with both URLs set opens it at once.
        if (!Config.PAY_MODE_H5) {
            PayDialogActivity.Companion.start(activity, payParams);
        } else if (TextUtils.isEmpty(SdkConstants.PAY_CENTER_URL) || TextUtils.isEmpty(SdkConstants.PAY_QUERY_URL)) {
            PayUrlManager.getPayUrl(activity, new PayUrlCallback() {
                @Override
                public void onGetPayUrl(MapEntity mapEntity) {
                    // With Config.DEBUG set, the fetched map is ignored and fixed URLs are stored
                    // instead.
                    if (Config.DEBUG) {
                        SdkConstants.PAY_CENTER_URL = "http://sdk.paycenter.example/api/H5sdk/pay2.html";
                        SdkConstants.PAY_QUERY_URL = "http://sdk.paycenter.example/index.php?g=api&m=pay&a=payQuery";
                    } else {
                        // Once stored, the next H5 pay call finds both URLs set and skips the
                        // fetch.
                        SdkConstants.PAY_CENTER_URL = mapEntity.getH5_MOBILE_PAY1();
                        SdkConstants.PAY_QUERY_URL = mapEntity.getPAY_QUERY();
                        SdkRepositoryInterface.getInstance().setPayParams(payParams);
                    }
                    PayCenterActivity.start(activity, payParams);
                }
            });
        } else {
            SdkRepositoryInterface.getInstance().setPayParams(payParams);
            PayCenterActivity.start(activity, payParams);
        }
        // Assigned after the pay screen launch is started; on the fetch path that launch only
        // happens later, inside onGetPayUrl.
        CallbackManager.getInstance().payCallback = payCallback;
    }

    @Override
    public void registerExitGameCallback(ExitGameCallback exitGameCallback) {
        // A later registration replaces the earlier callback.
        CallbackManager.getInstance().exitGameCallback = exitGameCallback;
    }

    @Override
    public void registerSwitchAccountCallback(SwitchAccountCallback switchAccountCallback) {
        CallbackManager.getInstance().switchAccountCallback = switchAccountCallback;
    }

    @Override
    public void showVerifyNameDialog(Activity activity, VerifyNameCallback verifyNameCallback) {
        // Both the app uid and the username are read from UserHelper's current record, so this
        // assumes a user that isLogin would report as logged in.
        DialogUtils.showRealNameDialog(activity, new SmallUsername(UserHelper.getSmallUserInfo().getApp_uid(), UserHelper.getSmallUserInfo().getUsername()), RealNameDialog.FROM_CP, true);
        CallbackManager.getInstance().verifyNameCallback = verifyNameCallback;
    }

    @Override
    public void submitRoleInfo(Activity activity, RoleInfo roleInfo) {
        // Without a login it shows a toast and returns, so nothing is submitted.
        if (!isLogin()) {
            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        RoleInfoSubmitManager.submitRoleInfo(activity, roleInfo);
    }
}
