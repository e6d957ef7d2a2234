/*
 * Immutable data class holding four string values for weekday and holiday durations and game start
 * and end.
 */
package com.belnotra.sysdk.entity

data class DurationLimit(
    val weekdays_duration: String,
    val holiday_duration: String,
    val game_start: String,
    val game_end: String
)
