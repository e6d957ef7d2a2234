/*
 * Polled order status plus url, with paySuccess true only for codes 1 or 2.
 */
package com.belnotra.sysdk.entity

/**
 * 微信支付轮询返回
 */
data class WXPayQueryEntity(
    val order_status: Int,//1 支付成功 2 到账成功 3 待支付
    val url: String
) {
    val paySuccess: Boolean
        get() = order_status == 1 || order_status == 2
}
