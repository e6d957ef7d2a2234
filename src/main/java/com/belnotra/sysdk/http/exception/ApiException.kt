/*
 * Holds an error as a string code, a user-facing message and the raw cause text. Predicate methods
 * compare the code against fixed values.
 */
package com.belnotra.sysdk.http.exception

/**
 * It extends IllegalArgumentException so it can be thrown. All fields default to empty strings, so
 * a fresh instance matches none of the predicates.
 */
class ApiException(
    var code: String = "",
    var msg: String = "",
    var originalErrMsg: String = ""
) : IllegalArgumentException() {

    /**
     * 是否需要实名制
     */
    fun isNeedRealName(): Boolean {
        return code == "44"
    }

    /**
     * 服务未开放
     */
    fun isNotYetOpenService(): Boolean {
        return code == "30"
    }

    /**
     * 小号未实名超过1小时
     */
    fun isSmallLoginNotRealNameOver1h(): Boolean {
        return code == "55"
    }

    /**
     * token是否过期，code为17则过期
     */
    fun isTokenOutDate(): Boolean {
        return code == "17"
    }

    /*
    * 是否未成年不能登录
    */
    fun isUnderAgeCantLogin(): Boolean {
        return code == "66"
    }

}
