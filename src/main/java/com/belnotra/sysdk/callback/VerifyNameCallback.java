package com.belnotra.sysdk.callback;

/**
 * 实名认证回调
 */

public interface VerifyNameCallback {

    /**
     * 用户实名认证完成/已跳过
     *
     * @param pass   实名认证结果
     * @param adult  是否成年
     */
    void onSuccess(String pass, String adult);

    /**
     * 实名认证失败
     */
    void onFailed();
}
