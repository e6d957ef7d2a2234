/*
 * Fetches a MapEntity through RetrofitClient.api.aMap() and passes it to the given PayUrlCallback
 * from the onSuccess block of a Network.request.
 */
package com.belnotra.sysdk.http

import android.content.Context
import com.belnotra.sysdk.entity.MapEntity
import com.belnotra.sysdk.http.callback.PayUrlCallback

object PayUrlManager {

    @JvmStatic
    fun getPayUrl(context: Context, callback: PayUrlCallback) {
        Network.request<MapEntity> {
            onSuccess {
                callback.onGetPayUrl(it)
            }
            request(context, RetrofitClient.api.aMap())
        }
    }

}
