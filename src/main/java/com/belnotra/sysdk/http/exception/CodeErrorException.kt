package com.belnotra.sysdk.http.exception

/**
 * 接口返回错误码时抛出
 */
class CodeErrorException(val code: String, val msg: String) : IllegalArgumentException() {

}
