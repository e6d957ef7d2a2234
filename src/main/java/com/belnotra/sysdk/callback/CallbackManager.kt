/*
 * Holds one nullable listener per SDK event in a single lazily created instance; callers assign
 * the fields and readers invoke a listener only when it is set.
 */
package com.belnotra.sysdk.callback

class CallbackManager {

    @JvmField
    var loginCallback: LoginCallback? = null
    @JvmField
    var payCallback: PayCallback? = null
    @JvmField
    var exitGameCallback: ExitGameCallback? = null
    @JvmField
    var verifyNameCallback: VerifyNameCallback? = null
    @JvmField
    var switchAccountCallback: SwitchAccountCallback? = null


    companion object {

        @JvmStatic
        val instance: CallbackManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { CallbackManager() }

    }

}
