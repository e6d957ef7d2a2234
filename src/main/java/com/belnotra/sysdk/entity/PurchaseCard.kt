/*
 * Holds a card's display data; isReceive treats only receive_status 1 as received.
 */
package com.belnotra.sysdk.entity

data class PurchaseCard(
    val img_url: String,
    val name: String,
    val receive_status: Int,
    val expire: Long
) {
    fun isReceive(): Boolean {
        return receive_status == 1
    }
}
