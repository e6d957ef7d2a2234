/*
 * Serializable pair of an id and a token string, with no behaviour.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

data class SetPwdEntity(
    val id: String,
    val token: String
) : Serializable
