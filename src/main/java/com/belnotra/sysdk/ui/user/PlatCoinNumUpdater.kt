/*
 * Writes the refreshed coin count, as decimal text, into the dialog view looked up by the name
 * mw_tv_plat_coin_num.
 */
package com.belnotra.sysdk.ui.user

import android.widget.TextView

class PlatCoinNumUpdater(private val request: PlatCoinNumRequest) : (Int) -> Unit {
    override fun invoke(coinNum: Int) {
        request.dialog.findView<TextView>("mw_tv_plat_coin_num").text = coinNum.toString()
    }
}
