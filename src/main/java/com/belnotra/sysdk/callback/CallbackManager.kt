package com.belnotra.sysdk.callback

class CallbackManager {

    var loginCallback: LoginCallback? = null
    var payCallback: PayCallback? = null
    var exitGameCallback: ExitGameCallback? = null
    var verifyNameCallback: VerifyNameCallback? = null
    var switchAccountCallback: SwitchAccountCallback? = null


    companion object {

        @JvmStatic
        val instance: CallbackManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { CallbackManager() }

    }

}
