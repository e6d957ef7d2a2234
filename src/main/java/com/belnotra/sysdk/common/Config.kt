/*
 * Process-wide mutable flags and the cached init result, read at runtime by other code such as
 * login handling.
 */
package com.belnotra.sysdk.common

import com.belnotra.sysdk.entity.InitEntity

object Config {

    const val APP_CODE_HTTP_RESPONSE_SUCCESS = "200"
    const val CODE_HTTP_RESPONSE_SUCCESS = "1"
    @JvmField
    var DEBUG: Boolean = false
    /**
     * When true, a user who is not real-named at login gets a trial countdown.
     */
    var VISITOR_MODEL = false
    var FORCE_REAL_NAME = false
    var UNDER_AGE_MODEL = false
    var initEntity: InitEntity? = null
    @JvmField
    var PAY_MODE_H5 = true
    @JvmField
    var LOG_ENABLE = false

    var IS_TO_MWSY = true
}
