/*
 * Marks the entity's new gift as read, then updates the floating view's new-info UI if it exists.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.entity.RedPointNewEntity
import com.belnotra.sysdk.manager.FloatViewManager

/**
 * 礼包中心查看新礼包
 */
class NewGiftReadAction(
    private val entity: RedPointNewEntity
): () -> Unit {
    override fun invoke() {
        entity.readGift()
        FloatViewManager.getInstance().floatView?.handleNewInfoUI()
    }

}
