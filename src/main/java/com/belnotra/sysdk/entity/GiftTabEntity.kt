package com.belnotra.sysdk.entity

/**
 * tab实体
 */
data class GiftTabEntity(val type: Int, val is_read: Int, val name: String) {
    /**
     * True only when is_read is exactly 1; any other value means unread.
     */
    fun isRead() = is_read == 1
}
