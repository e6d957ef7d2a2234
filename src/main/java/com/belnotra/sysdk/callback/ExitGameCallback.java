package com.belnotra.sysdk.callback;

/**
 * 获取用户退出回调
 */

public interface ExitGameCallback {

    /**
     * 用户退出游戏
     */
    void onExitGame();

}
