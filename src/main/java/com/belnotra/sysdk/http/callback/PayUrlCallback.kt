/*
 * Receives the fetched pay link as a MapEntity once retrieval succeeds.
 */
package com.belnotra.sysdk.http.callback

import com.belnotra.sysdk.entity.MapEntity

interface PayUrlCallback {
    /**
     * 获取支付链接成功
     * @param payUrlEntity 支付链接实体类
     */
    fun onGetPayUrl(payUrlEntity: MapEntity)
}
