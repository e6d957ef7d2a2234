/*
 * Wraps app-level actions. It checks for and launches installed packages, and opens URLs, QQ chats
 * and the dialer through a shared start helper that turns a failed launch into a toast. It exits
 * by finishing the current activity and then killing the process.
 */
package com.belnotra.sysdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;

import com.belnotra.sysdk.common.java.ContextProvider;

/**
 * 应用相关工具
 */
public class AppUtils {

    /**
     * 是否安装了某应用
     */
    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            // getPackageInfo returned, so the package exists; NameNotFoundException means it is
            // not installed.
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 启动某应用
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A null intent means no launchable activity was found, so nothing happens.
        if (intent != null) {
            // NEW_TASK allows starting from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 用浏览器打开网址
     */
    public static void toWeb(Context context, String url) {
        // Opens in a new task by default.
        toWeb(context, url, true);
    }

    /**
     * 用浏览器打开网址，newTask：是否在新任务栈中打开
     */
    public static void toWeb(Context context, String url, boolean newTask) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), newTask, "无法打开链接");
    }

    /**
     * 打开QQ聊天
     */
    public static void toQQChat(Context context, String qq) {
        // Uses the mqqwpa scheme; if nothing handles it, the toast asks the user to install QQ.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)), true, "请先安装QQ");
    }

    /**
     * 拨打电话
     */
    public static void toCallPhone(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)), true, "无法拨打电话");
    }

    /**
     * 启动页面，失败时提示 failMsg
     */
    private static void start(Context context, Intent intent, boolean newTask, String failMsg) {
        // Any exception, such as no activity matching the intent, becomes a failMsg toast.
        try {
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(context, failMsg);
        }
    }

    /**
     * 是否安装了微信
     */
    public static boolean isWeixinAvilible(Context context) {
        return checkAppInstalled(context, "com.tencent.mm");
    }

    /**
     * 退出游戏
     */
    public static void exitGame() {
        if (ContextProvider.context != null) {
            ContextProvider.context.finish();
        }
        // The process is killed whether or not a current activity existed.
        Process.killProcess(Process.myPid());
    }
}
