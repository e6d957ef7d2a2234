/*
 * Holds a list of SMCEntity cards, a list of Voucher entries, and the is_card flag.
 */
package com.belnotra.sysdk.entity

data class VoucherCard(
    val card: List<SMCEntity>,
    val list: List<Voucher>,
    val is_card:Boolean
)
