/*
 * Bundles app_name and a count stored as a String, not an Int, with a non-null PayHistoryEntity
 * list.
 */
package com.belnotra.sysdk.entity

data class PayDataEntity(
    val app_name: String,
    val count: String,
    val list: List<PayHistoryEntity>
)
