/*
 * Immutable value holder for four strings (qq, mobile, wechat, work_time), each of which may be
 * null.
 */
package com.belnotra.sysdk.entity

data class KFEntity(
    val qq: String?,
    val mobile: String?,
    val wechat: String?,
    val work_time: String?
)
