package com.belnotra.sysdk.entity

/**
 * 商品实体
 */
data class DenominationEntity(
    val id: String,
    val amount: Float,
    val discount: Float
)
