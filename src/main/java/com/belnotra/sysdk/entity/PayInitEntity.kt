/*
 * Holds payment-initialisation data as a Serializable record and derives per-method visibility
 * flags by testing whether available_pay_type contains a fixed code; only platform_money and
 * pay_platform_money can be reassigned after construction.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

data class PayInitEntity(
    val voucher_num: Int,
    var platform_money: Int,
    val nick_name: String,
    val is_card: Boolean,
    val username: String,
    val available_pay_type: List<Int>,
    val voucher_list: List<Voucher>,
    val card: List<SMCEntity>,
    var pay_platform_money:Int
) : Serializable {
    /**
     * True only when the list holds code 1; an empty list makes every visibility check below
     * return false.
     */
    fun getAliQrVisible(): Boolean {
        return available_pay_type.contains(1)
    }

    fun getAliVisible(): Boolean {
        return available_pay_type.contains(2)
    }

    fun getWechatQrVisible(): Boolean {
        return available_pay_type.contains(3)
    }

    fun getWechatVisible(): Boolean {
        return available_pay_type.contains(4)
    }

    fun getPlatCoinVisible(): Boolean {
        return available_pay_type.contains(10)
    }
}
