/*
 * Immutable record with non-null server_id, server_name, ymd and hi strings plus a Long
 * start_time.
 */
package com.belnotra.sysdk.entity

data class KaiFuEntity(
    val server_id: String,
    val server_name: String,
    val start_time: Long,
    val ymd: String,
    val hi: String
)
