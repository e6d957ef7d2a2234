/*
 * Holds Notice's title, content and add_time plus id and qq, all as non-null strings.
 */
package com.belnotra.sysdk.entity

data class NoticeEntity(
    val id: String,
    val title: String,
    val qq: String,
    val content: String,
    val add_time: String
)
