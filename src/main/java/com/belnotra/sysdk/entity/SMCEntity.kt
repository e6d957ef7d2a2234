/*
 * Serializable record of a goods card, with price and amounts kept as strings; cards_type picks
 * the month or week kind, and two private flags are read through functions.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

data class SMCEntity(
    val id: String,
    val goods_name: String,
    val expire_time: String,
    val description: String,
    val content: String,
    val price: String,
    val create_time: Long,
    val update_time: Long,
    private val is_show: Int,
    val operator_user_id: String,
    private val is_del: String,
    val cards_type: Int,
    val first_send_currency: Int,
    val day_send_currency: Int,
    val amounts:String
) : Serializable {

    /**
     * Only cards_type 2 counts as month and 1 as week, so any other value is neither.
     */
    fun isMonthType(): Boolean {
        return cards_type == 2;
    }

    fun isWeekType(): Boolean {
        return cards_type == 1
    }

    fun is_show(): Int {
        return is_show;
    }

    fun is_del(): String {
        return is_del;
    }
}
