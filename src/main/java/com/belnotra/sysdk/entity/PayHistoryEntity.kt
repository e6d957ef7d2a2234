/*
 * Immutable record of five String fields; money and status stay unparsed text.
 */
package com.belnotra.sysdk.entity

data class PayHistoryEntity(
    val orderid: String,
    val create_time: String,
    val money: String,
    val productNAME: String,
    val status: String
)
