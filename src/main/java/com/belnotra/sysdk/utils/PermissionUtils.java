/*
 * Reports whether the app holds read-external-storage permission, using the support library's
 * ContextCompat check that returns PERMISSION_GRANTED or PERMISSION_DENIED.
 */
package com.belnotra.sysdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限相关工具
 */
public class PermissionUtils {

    /**
     * 是否有读取外部存储的权限
     */
    public static boolean hasReadStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
