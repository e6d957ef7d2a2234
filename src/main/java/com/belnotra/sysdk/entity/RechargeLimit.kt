/*
 * Holds single and monthly recharge limits, as strings, for three numbered tiers.
 */
package com.belnotra.sysdk.entity

data class RechargeLimit (
    val single_recharge1 : String,
    val month_recharge1 : String,
    val single_recharge2 : String,
    val month_recharge2 : String,
    val single_recharge3 : String,
    val month_recharge3 : String
)
