/*
 * Sets up a quiet network call that fetches the platform coin count, signed with the given sign.
 * The Int result goes to PlatCoinNumUpdater.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient

class PlatCoinNumRequest(
    val dialog: PlatCoinRechargeDialog,
    private val sign: String
) : (Network.Execute<Int>) -> Unit {
    override fun invoke(receiver: Network.Execute<Int>) {
        // Both flags are turned off, so this refresh runs without an error toast or a loading
        // dialog.
        receiver.showErrorToast = false
        receiver.showDialog = false
        receiver.request(
            dialog.mActivity,
            RetrofitClient.api.refreshPlatCoin(
                sign = sign
            )
        )
        receiver.onSuccess(PlatCoinNumUpdater(this))
    }

}
