/*
 * Serializable pair of an app-level user id and its nickname.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

data class SmallUsername(
    val app_uid: String,
    val nick_name: String,
) : Serializable
