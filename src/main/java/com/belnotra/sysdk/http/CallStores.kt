/*
 * Collects Retrofit calls so that clear() can cancel them all at once.
 */
package com.belnotra.sysdk.http

import retrofit2.Call
import java.util.ArrayList

class CallStores {

    val mCalls = ArrayList<Call<*>>()

    fun add(call: Call<*>): Boolean {
        return mCalls.add(call)
    }

    fun clear() {
        mCalls.forEach {
            // Only calls that have started and are not yet cancelled get cancel().
            if (!it.isCanceled && it.isExecuted) {
                it.cancel()
            }
        }
        mCalls.clear()
    }
}
