/*
 * Wraps a payload of any type T with a numeric status and a message.
 */
package com.belnotra.sysdk.entity

data class BaseResp<T>(
        val status:Int,
        val msg:String,
        val data:T
)
