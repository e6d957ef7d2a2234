package com.belnotra.sysdk.common.constant;

/**
 * 游戏屏幕类型
 */

public class ScreenType {

    /**
     * 游戏横屏
     */
    public static final int LANDSCAPE = 1;

    /**
     * 游戏竖屏
     */
    public static final int PORTRAIT = 2;
}
