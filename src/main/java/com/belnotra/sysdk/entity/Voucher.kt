package com.belnotra.sysdk.entity

import java.io.Serializable

/**
 * 用户优惠券/代金券
 * receive_time 领取时间
 * use_time 使用时间
 * end_time 过期时间
 * validity 有效时间
 */
data class Voucher(
    val id: String,
    val receive_time: Long,
    val use_time: Long,
    val end_time: Long,
    val money: Int,
    val order_money: Float,
    val type: Int,
    val remark: String,
    val validity: String,
    val create_time: String,
    val order_text: String,
    val type_text: String,
    val remark_text: String,
    val is_use: Int,// 是否使用：1 已使用， 2 未使用
    val is_receive: Int,// 是否领取：1 已领取， 2 未领取
    val game_name: String,
    val game_id: String,
    var isClick: Boolean,
) : Serializable {
    /**
     * 首充代金券
     */
    fun isFirstPayVoucher() = type == 1

    /**
     * 是否领取
     */
    fun isReceive() = is_receive == 1

    fun isUse() = is_use == 1
}
