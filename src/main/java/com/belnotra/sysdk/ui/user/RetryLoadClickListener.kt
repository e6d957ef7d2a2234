package com.belnotra.sysdk.ui.user

import android.view.View

class RetryLoadClickListener(private val handler: DenominationListFailedHandler) : View.OnClickListener {
    override fun onClick(view: View?) {
        handler.dialog.mTvState.text = "加载中,请稍候..."
        handler.dialog.mTvState.isEnabled = false
        handler.dialog.getDenominationList()
    }
}
