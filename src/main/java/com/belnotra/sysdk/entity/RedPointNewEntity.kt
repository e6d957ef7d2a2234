package com.belnotra.sysdk.entity

/**
 * 新版本红点实体
 */
data class RedPointNewEntity(
    /**
     * 活动id
     */
    val new_activity_id: Int,
    /**
     * 0 未读，1 已读
     */
    var new_activity_status: Int,
    /**
     * 代金券id
     */
    val new_voucher_id: Int,
    /**
     * 0 未读，1 已读
     */
    var new_voucher_status: Int,
    /**
     * 礼包id
     */
    val new_package_id: Int,
    /**
     * 0 未读，1 已读
     */
    var new_package_status: Int
) {

    fun hasNewActivity(): Boolean = new_activity_id > 0 && new_activity_status == 0

    fun hasNewGift(): Boolean = new_package_id > 0 && new_package_status == 0

    fun hasNewVoucher(): Boolean = new_voucher_id > 0 && new_voucher_status == 0

    fun readActivity() {
        new_activity_status = 1
    }

    fun readGift() {
        new_package_status = 1
    }

    fun readVoucher() {
        new_voucher_status = 1
    }
}
