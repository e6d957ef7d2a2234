/*
 * Pairs a nullable list of KaiFuEntity with an Int count; nothing here ties count to the list's
 * size.
 */
package com.belnotra.sysdk.entity

data class KaiFuDataEntity(
    val list: List<KaiFuEntity>?,
    val count: Int
)
