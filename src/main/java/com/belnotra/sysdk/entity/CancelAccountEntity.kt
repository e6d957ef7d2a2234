/*
 * Models cancellation where status 1 plus expire_time decides the phase: above 0 means applied, 0
 * or below means checking.
 */
package com.belnotra.sysdk.entity

data class CancelAccountEntity(
    var cancel_status: Int, // 0未申请 1已申请
    var expire_time: Long
) {
    val cancelChecking: Boolean get() = cancel_status == 1 && expire_time <= 0
    val cancelApply: Boolean get() = cancel_status == 1 && expire_time > 0

    fun setCancelChecking() {
        cancel_status = 1
        expire_time = 0
    }

    fun setCancelApply() {
        cancel_status = 1
        // Seven days in seconds: 604800.
        expire_time = 60 * 60 * 24 * 7
    }

    fun setNormal() {
        cancel_status = 0
    }
}
