/*
 * Shared constants: numeric codes telling the SMS flows apart, two fixed package names, and two
 * global flags.
 */
package com.belnotra.sysdk.common.constant

object Constant {

    const val SMS_TYPE_REGISTER = 1
    const val SMS_TYPE_BIND_MOBILE = 2
    const val SMS_TYPE_UNBIND = 3
    const val SMS_TYPE_RECOVER_PWD = 4
    const val SMS_TYPE_LOGIN = 5
    const val MWSY_PACKAGE_NAME = "com.shanling.mwgame"
    const val MWZS_PACKAGE_NAME = "com.shanling.mwzs"
    @JvmField
    var HAS_SET_PWD = true
    @JvmField
    var IS_AUTO_LOGIN = true

}
