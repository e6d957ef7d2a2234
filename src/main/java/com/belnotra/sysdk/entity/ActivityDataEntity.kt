/*
 * One page of activity data: a main list and a top list, both possibly null.
 */
package com.belnotra.sysdk.entity

data class ActivityDataEntity(
    val list: List<ActivityEntity>?,
    val top: List<ActivityEntity>?,
    val count: Int,
    val is_new_id: String
)
