/*
 * Holds nothing but an activity id, kept as a string like ActivityEntity's id.
 */
package com.belnotra.sysdk.entity

data class ActivityInfo(
    val id: String
)
