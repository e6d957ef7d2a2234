package com.belnotra.sysdk.entity

/**
 * 标题，内容，添加日期
 */
data class Notice(
    val title: String,
    val content: String,
    val add_time: String
)
