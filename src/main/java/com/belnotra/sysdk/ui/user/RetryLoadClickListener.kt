/*
 * Handles a tap on the failed-load text. It shows a loading message and disables the view so
 * further taps are ignored, then calls getDenominationList again.
 */
package com.belnotra.sysdk.ui.user

import android.view.View

class RetryLoadClickListener(private val loadFailure: DenominationListFailedHandler) : View.OnClickListener {
    override fun onClick(view: View?) {
        loadFailure.dialog.mTvState.text = "加载中,请稍候..."
        loadFailure.dialog.mTvState.isEnabled = false
        loadFailure.dialog.getDenominationList()
    }
}
