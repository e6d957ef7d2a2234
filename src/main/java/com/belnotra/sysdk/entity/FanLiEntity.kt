package com.belnotra.sysdk.entity

/**
 * 返利和VIP配置
 */
data class FanLiEntity(val rebate: String, val vip: String)
