/*
 * Configures a network call that reports going offline with the given sign and suppresses both the
 * loading dialog and the error toast.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.common.java.ContextProvider
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient

internal class ReportOfflineRequest(private val sign: String) : (Network.Execute<Any>) -> Unit {
    override fun invoke(request: Network.Execute<Any>) {
        request.showDialog = false
        request.showErrorToast = false
        request.request(
            ContextProvider.context,
            RetrofitClient.api.reportOffline(sign = sign)
        )
    }
}
