/*
 * When loading the denomination list fails, re-enables mTvState, shows a retry prompt and makes a
 * tap on it run RetryLoadClickListener.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.http.exception.ApiException

class DenominationListFailedHandler(val dialog: PlatCoinRechargeDialog) : (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        dialog.mTvState.isEnabled = true
        dialog.mTvState.text = "加载失败，点击重新加载"
        dialog.mTvState.setOnClickListener(RetryLoadClickListener(this))
    }
}
