/*
 * Serializable user profile whose nullable real_name_status code drives the three real-name
 * checks, which setRealName can update.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

class UserInfo(
    /** 用户ID */
    val uid: String,
    /** 用户名 */
    val username: String,
    /** 用户昵称 */
    val nick_name: String,
    /** 手机号 */
    var mobile: String?,
    /** 用户token */
    val token: String,
    val game_name: String,
    /** 小号列表 */
    val list: List<SmallUsername>,
    /** 二级密码信息 */
    val set_password: SetPwdEntity?,
    /** 实名验证状态 0:已实名，1：实名中，2: 未实名 */
    var real_name_status: Int?,
    val age: Int,
) : Serializable {
    /**
     * Returns true for any status other than 0 or 1, so status 2 and a null status both count as
     * not real-named.
     */
    fun isNotRealName(): Boolean {
        if (real_name_status == 0 || real_name_status == 1) {
            return false
        }
        return true
    }
    /**
     * 已完成实名验证
     */
    fun isRealName(): Boolean {
        return real_name_status == 0
    }
    /**
     * 实名中
     */
    fun isRealNaming(): Boolean {
        return real_name_status == 1
    }

    fun setRealName(status:Int){
        real_name_status = status
    }
}
