/*
 * Single-method callback interface; onSwitchAccount takes no arguments and returns nothing.
 */
package com.belnotra.sysdk.callback;

/**
 * 切换用户回调
 */

public interface SwitchAccountCallback {

    void onSwitchAccount();

}
