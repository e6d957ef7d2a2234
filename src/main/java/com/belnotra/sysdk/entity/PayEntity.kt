package com.belnotra.sysdk.entity

/**
 * 支付需要的参数
 */
data class PayEntity(val url: String,
    val orderID: String,
    val payType: String
)
