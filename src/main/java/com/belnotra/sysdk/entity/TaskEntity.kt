/*
 * Task screen payload: current points, a purchase card and the task list.
 */
package com.belnotra.sysdk.entity

data class TaskEntity(
    val current_integral: String,
    val purchase_card: PurchaseCard,
    val task_list: List<TaskItemEntity>
)
