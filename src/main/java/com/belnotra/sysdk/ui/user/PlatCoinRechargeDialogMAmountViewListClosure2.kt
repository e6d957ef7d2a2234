package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.widget.PlatCoinAmountSelectView

import java.util.ArrayList

import kotlin.jvm.functions.Function0

object PlatCoinRechargeDialogMAmountViewListClosure2 : Function0<ArrayList<PlatCoinAmountSelectView>> {
    override fun invoke(): ArrayList<PlatCoinAmountSelectView> {
        return arrayListOf()
    }
}
