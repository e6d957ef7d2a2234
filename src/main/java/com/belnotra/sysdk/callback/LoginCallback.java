package com.belnotra.sysdk.callback;

import com.belnotra.sysdk.entity.UserInfo;

/**
 * 获取用户登录回调
 */

public interface LoginCallback {

    /**
     * 登录结果回调
     *
     * @param userInfo 用户信息
     */
    void onLoginSuccess(UserInfo userInfo);

    /**
     * 用户取消登录回调
     */
    void onLoginCancel();

}
