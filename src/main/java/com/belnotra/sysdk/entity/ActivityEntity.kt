/*
 * One activity notice with its timing, level and read state, made Serializable for Java
 * serialization.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

data class ActivityEntity(
    val id: String,
    val title: String,
    val add_time: String,
    val start_time: String,
    val level: Int,
    var is_read: Int,//0未读 1已读
    val content: String,
    val end_time: String
) : Serializable {
    /**
     * Only 1 counts as read, so any value other than 1 gives false.
     */
    val isRead: Boolean get() = is_read == 1
}
