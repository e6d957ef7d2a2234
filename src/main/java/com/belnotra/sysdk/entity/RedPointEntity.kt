package com.belnotra.sysdk.entity

data class RedPointEntity (
    private val is_new_id: String
) {
    fun is_new_id(): String {
        return is_new_id;
    }
}
