package com.belnotra.sysdk.callback;

/**
 * 支付结果回调
 */

public interface PayCallback {

    /**
     * 支付成功
     */
    void onPaySuccess();

    /**
     * 支付失败
     *
     * @param msg 失败信息
     */
    void onPayFail(String msg);

}
