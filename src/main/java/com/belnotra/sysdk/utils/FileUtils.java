/*
 * Picks the screenshot directory, under external storage when it is mounted and under the app's
 * files directory otherwise, creating it if needed.
 */
package com.belnotra.sysdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * SD卡是否可用
     */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 截图保存目录：mwzs/screen_capture
     */
    public static String getScreenCapturePath(Context context) {
        File root = hasSDCard() ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        File dir = new File(root, "mwzs" + File.separator + "screen_capture");
        if (!dir.exists()) {
            // Also creates missing parent directories.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
