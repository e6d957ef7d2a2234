/*
 * Serves as the JavaScript bridge for the payment WebView. A single shared instance exposes SDK
 * settings, current user and device details, and the game's pay parameters. It also turns the
 * page's result calls into calls on the game's PayCallback. Native code fills the volatile fields
 * through init with an InitEntity and through setters such as setPayParams before the page reads
 * them, and each getter returns the value current at call time. closePay finishes the pay activity
 * and then reports the result, while onPaySucceed and onPayFail report without closing anything.
 * The page can only read or write cookies for URLs whose host equals payHost.
 */
package com.belnotra.sysdk.ui.pay;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import com.belnotra.sysdk.callback.CallbackManager;
import com.belnotra.sysdk.callback.PayCallback;
import com.belnotra.sysdk.common.Config;
import com.belnotra.sysdk.common.java.ContextProvider;
import com.belnotra.sysdk.common.java.SdkConstants;
import com.belnotra.sysdk.database.UserHelper;
import com.belnotra.sysdk.database.UserInfoDao;
import com.belnotra.sysdk.entity.InitEntity;
import com.belnotra.sysdk.entity.PayParams;
import com.belnotra.sysdk.entity.SmallUserInfoEntity;
import com.belnotra.sysdk.entity.UserInfoDaoEntity;
import com.belnotra.sysdk.manager.ActivityManager;
import com.belnotra.sysdk.utils.DeviceConstant;
import com.belnotra.sysdk.utils.Logger;
import com.belnotra.sysdk.utils.PermissionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付swf界面的js接口
 * 提供给JavaScript调用
 */
public class SdkRepositoryInterface {

    /**
     * Created lazily by getInstance. Because the field is public and not final, other code can
     * also replace it. volatile is what makes the double-checked locking publish a fully
     * constructed object.
     */
    public static volatile SdkRepositoryInterface instance = null;

    public SdkRepositoryInterface() {
    }

    /**
     * 双重校验锁获取单例对象
     * @return the singleton instance
     */
    public static SdkRepositoryInterface getInstance() {
        // The unlocked check avoids synchronizing once the instance exists. The locked re-check
        // keeps two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SdkRepositoryInterface.class) {
                if (instance == null) {
                    instance = new SdkRepositoryInterface();
                }
            }
        }
        return instance;
    }

    /**
     * Null until setPayParams is called; in that state getPayParams returns an empty string.
     */
    public volatile PayParams payParams = null;

    /**
     * 是否显示平台币充值的ui
     */
    public volatile boolean platformMoneyEnabled = true;

    /**
     * 让h5弹不弹窗
     */
    public volatile boolean displayAd = false;


    /**
     * 游戏自己设置的渠道
     */
    public volatile String channel;

    /**
     * 用户在游戏中玩的游戏的折扣
     */
    public volatile String discount;

    /**
     * 首页广告的URL地址
     */
    public volatile String adLinkUrl;

    /**
     * 首页广告图片的URL地址
     */
    public volatile String adImageUrl;

    /**
     * 是否开放注册入口
     */
    public volatile boolean registerEnabled = true;

    /**
     * 是否开放实名认证
     */
    public volatile boolean nameAuthEnabled = true;

    /**
     * 是否强制绑定手机号
     */
    public volatile boolean bindMobileEnabled = true;

    /**
     * box 的更新地址
     */
    public volatile String box_url;

    /**
     * 返利转到用户APP还是SDK
     */
    public volatile int rebate;

    /**
     * 记录最新的活动id
     */
    public volatile boolean hasNewActivity = false;
    /**
     * Empty at first. It takes the activity id from init when the InitEntity has activity info, or
     * a value passed to setLastActivityId.
     */
    public volatile String lastActivityId = "";

    /**
     * 是否强制实名
     */
    public volatile boolean forceRealName = false;

    /**
     * 机器码
     */
    public volatile String machineCode = "0000_0000_0000_0000";

    /**
     * 支付页面的主机，页面只在它上面加载，cookies 也只对它开放
     */
    public volatile String payHost;

    /**
     * url 是否为 payHost 上的 http(s) 页面
     */
    public boolean isPayPage(String url) {
        return (url.startsWith("http:") || url.startsWith("https:")) && TextUtils.equals(Uri.parse(url).getHost(), payHost);
    }

    /**
     * 初始化接口
     */
    public void init(InitEntity initEntity) {
        // Each int flag is true only when it equals 1; any other value, such as 0 or 2, makes it
        // false. Earlier values from setDiscount and the like are overwritten here.
        this.discount = initEntity.getDiscount();
        this.platformMoneyEnabled = initEntity.getPlatform_money_enabled() == 1;
        this.adLinkUrl = initEntity.getAd_url();
        this.adImageUrl = initEntity.getAd_pic();
        this.displayAd = initEntity.getIsdisplay_ad() == 1;
        this.registerEnabled = initEntity.getRegister_enabled() == 1;
        this.nameAuthEnabled = initEntity.getName_auth_enabled() == 1;
        this.bindMobileEnabled = initEntity.getBind_mobile_enabled() == 1;
        this.box_url = initEntity.getBox_url();
        this.rebate = initEntity.getRebate();
        this.forceRealName = initEntity.isRealName();
        // With no activity info, hasNewActivity is set to false and lastActivityId is kept. With
        // activity info, the id is stored but hasNewActivity is not touched, so only
        // setHasNewActivity sets it to true.
        if (initEntity.getActivity_info() == null) {
            this.hasNewActivity = false;
        } else {
            this.lastActivityId = initEntity.getActivity_info().getId();
        }
    }


    /**
     * 设置游戏的支付参数
     */
    public void setPayParams(PayParams payParams) {
        this.payParams = payParams;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
    public String getBox_url() {
        return box_url;
    }
    public boolean isToAppRebate() {
        // Only a rebate of exactly 1 sends rebates to the app; the default 0 before init counts as
        // no.
        return rebate == 1;
    }


    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public void setHasNewActivity(boolean hasNewActivity) {
        this.hasNewActivity = hasNewActivity;
    }

    public boolean hasNewActivity() {
        return hasNewActivity;
    }

    /**
     * 记录最后一个获取到的活动的id
     */
    public void setLastActivityId(String lastActivityId) {
        this.lastActivityId = lastActivityId;
    }

    public String getLastActivityId() {
        return lastActivityId;
    }

    public boolean isForceRealName() {
        return forceRealName;
    }

    /**
     * @return the platformMoneyEnabled
     */
    @JavascriptInterface
    public boolean isPlatformMoneyEnabled() {
        return platformMoneyEnabled;
    }

    /**
     * @return the displayAd
     */
    @JavascriptInterface
    public boolean isDisplayAd() {
        return displayAd;
    }

    @JavascriptInterface
    public boolean isRegisterEnabled() {
        return registerEnabled;
    }

    @JavascriptInterface
    public boolean isNameAuthEnabled() {
        return nameAuthEnabled;
    }

    @JavascriptInterface
    public boolean isBindMobileEnabled() {
        return bindMobileEnabled;
    }

    /**
     * @return the channel
     */
    @JavascriptInterface
    public String getChannel() {
        return channel;
    }

    /**
     * @return the appId
     */
    @JavascriptInterface
    public String getAppId() {
        return SdkConstants.APP_ID;
    }

    /**
     * @return the uid
     */
    @JavascriptInterface
    public String getUid() {
        // When no user is stored the page gets an empty string instead of null. A stored user with
        // a null uid still returns null.
        SmallUserInfoEntity userInfo = UserHelper.getSmallUserInfo();
        if (userInfo == null) {
            return "";
        }
        return userInfo.getUid();
    }

    @JavascriptInterface
    public String getCUid() {
        // Applies getUid's empty-string fallback but returns app_uid.
        SmallUserInfoEntity userInfo = UserHelper.getSmallUserInfo();
        if (userInfo == null) {
            return "";
        }
        return userInfo.getApp_uid();
    }

    /**
     * @return the discount
     */
    @JavascriptInterface
    public String getDiscount() {
        return discount;
    }


    /**
     * @return the adLinkUrl
     */
    @JavascriptInterface
    public String getAdLinkUrl() {
        return adLinkUrl;
    }

    /**
     * @return the adImageUrl
     */
    @JavascriptInterface
    public String getAdImageUrl() {
        return adImageUrl;
    }

    /**
     * 获取支付相关参数
     */
    @JavascriptInterface
    public String getPayParams() {
        // The JSON is built twice, once for the log and once for the return value.
        Logger.d(payParams == null ? "" : payParams.toJson());
        return payParams != null ? payParams.toJson() : "";
    }

    /**
     * 获取用户账号密码
     */
    @JavascriptInterface
    public String getAccount() {
        // An empty string comes back unless read-storage permission is granted and a user is
        // stored. Otherwise the stored password for the user's uid is read from the local
        // UserInfoDao database and combined with username and mobile into JSON with the keys
        // account, mobile and password.
        if (PermissionUtils.hasReadStoragePermission(ContextProvider.context) && UserHelper.getUserInfo() != null) {
            UserInfoDao dao = new UserInfoDao(ContextProvider.context);
            UserInfoDaoEntity entity = dao.queryByUserId(UserHelper.getUserInfo().getUid());
            // Closed before the JSON is built, since only the entity already fetched is needed
            // afterwards.
            dao.closeDataBase();
            JSONObject obj = new JSONObject();

            // A separate try per key means one failed put still leaves the other keys in the
            // result.
            try {
                obj.put("account", UserHelper.getUserInfo().getUsername());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                obj.put("mobile", UserHelper.getUserInfo().getMobile());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Putting null removes the key in JSONObject, so with no stored row the JSON has
                // no password key at all.
                obj.put("password", entity == null ? null : entity.getPwd());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        } else {
            return "";
        }
    }

    /**
     * 获取用户账号密码，参数不使用
     */
    @JavascriptInterface
    public String getAccount(String description) {
        // Returns exactly what the no-argument getAccount returns; description is never used. The
        // overload is there so page calls that pass one argument find a method.
        if (PermissionUtils.hasReadStoragePermission(ContextProvider.context) && UserHelper.getUserInfo() != null) {
            UserInfoDao dao = new UserInfoDao(ContextProvider.context);
            UserInfoDaoEntity entity = dao.queryByUserId(UserHelper.getUserInfo().getUid());
            dao.closeDataBase();
            JSONObject obj = new JSONObject();

            try {
                obj.put("account", UserHelper.getUserInfo().getUsername());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                obj.put("mobile", UserHelper.getUserInfo().getMobile());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                obj.put("password", entity == null ? null : entity.getPwd());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        } else {
            return "";
        }
    }


    /**
     * 获取手机品牌
     */
    @JavascriptInterface
    public String getMaker() {
        return DeviceConstant.getMAKER();
    }

    /**
     * 获取手机型号
     */
    @JavascriptInterface
    public String getMobileModel() {
        return DeviceConstant.getMODEL();
    }

    /**
     * 获取系统类型（android上返回1）
     */
    @JavascriptInterface
    public String getSystem() {
        // The same constant on every device.
        return "1";
    }

    /**
     * 获取SDK版本
     */
    @JavascriptInterface
    public String getVersionName() {
        return "5.0";
    }

    /**
     * 获取手机的唯一识别码
     */
    @JavascriptInterface
    public String getAndroidId() {
        // Comes from DeviceConstant, not from the machineCode field, so it need not match
        // getMachineCode.
        return DeviceConstant.getMathine_code();
    }

    /**
     * 获取登录验证需要的字段
     */
    @JavascriptInterface
    public String getAppKey() {
        return SdkConstants.CLIENT_KEY;
    }


    /**
     * 关闭界面
     *
     * @param isPaySuccess 支付的结果（true表示成功，false表示失败或取消）
     * @param description  支付结果的描述（一般是支付成功或失败的原因）
     */
    @JavascriptInterface
    public void closePay(boolean isPaySuccess, String description) {
        // Finishes the activity by its class name string: PayCenterActivity when
        // Config.PAY_MODE_H5 is true, PayDialogActivity otherwise. Renaming either class means
        // changing this string.
        Logger.d("closePay");
        //关闭支付界面
        ActivityManager.
                finishActivity(Config.PAY_MODE_H5 ? "com.belnotra.sysdk.ui.pay.PayCenterActivity" : "com.belnotra.sysdk.ui.pay.PayDialogActivity");
        //回调关闭支付
        PayCallback payCallback = CallbackManager.getInstance().payCallback;
        // With no callback registered, the result is dropped, but the activity has already been
        // closed.
        if (payCallback != null) {
            // Failure or cancel is reported with the fixed message "closePay"; the page's
            // description is not passed on. If the page already called onPaySucceed or onPayFail,
            // the callback is called a second time.
            if (isPaySuccess) payCallback.onPaySuccess(); else payCallback.onPayFail("closePay");
        }
    }

    /**
     * 支付成功的回调
     */
    @JavascriptInterface
    public void onPaySucceed() {
        // Reports success without closing the pay activity; only closePay finishes it.
        PayCallback payCallback = CallbackManager.getInstance().payCallback;
        if (payCallback != null) {
            payCallback.onPaySuccess();
        }
    }

    /**
     * 支付失败的回调
     */
    @JavascriptInterface
    public void onPayFail(String errMsg) {
        PayCallback payCallback = CallbackManager.getInstance().payCallback;
        if (payCallback != null) {
            // errMsg is passed on exactly as the page sent it, null included.
            payCallback.onPayFail(errMsg);
        }
    }

    /**
     * 让平台币页面登出
     */
    @JavascriptInterface
    public void removeCookies() {
        try {
            // Clears every cookie in the app-wide CookieManager, not just the cookies for payHost.
            CookieManager.getInstance().removeAllCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 让页面可以添加cookies
     *
     * @param url    请求的url
     * @param cookie 需要添加的cookie
     */
    @JavascriptInterface
    public void setCookies(String url, String cookie) {
        try {
            // Calls for other hosts return without any effect. While payHost is null, a URL with a
            // host never matches, so nothing is stored.
            if (!TextUtils.equals(Uri.parse(url).getHost(), payHost)) return;
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, cookie);
            // flush exists from API 21, the first level above KITKAT_WATCH. It persists the new
            // cookie immediately.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                cookieManager.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取url对应的cookies
     *
     * @param url 请求的url
     * @return 返回url对应的cookies
     */
    @JavascriptInterface
    public String getCookies(String url) {
        try {
            // Other hosts get an empty string. For payHost, getCookie may return null when no
            // cookie exists, and that null reaches the page unchanged.
            if (!TextUtils.equals(Uri.parse(url).getHost(), payHost)) return "";
            CookieManager cookieManager = CookieManager.getInstance();
            return cookieManager.getCookie(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取机器码，未设置时为 "0000_0000_0000_0000"
     */
    @JavascriptInterface
    public String getMachineCode() {
        // Holds the default until setMachineCode is called.
        return machineCode;
    }

}
