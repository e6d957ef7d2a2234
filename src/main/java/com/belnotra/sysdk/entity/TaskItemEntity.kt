/*
 * Holds one task row; isCompleteTask counts only completion_status 2 as done, and isPayType marks
 * ids 18 and 19.
 */
package com.belnotra.sysdk.entity

data class TaskItemEntity(
    val id: Int,
    val task_name: String,
    val img_url: String,
    val amounts: String,
    val daily_reward_nums: String,
    val completion_status: Int, //-1 未完成 ，1 在完成，  3在领取 ， 2 完成
    val complete_num: Int
) {
    /**
     * 完成任务
     */
    fun isCompleteTask() = completion_status == 2

    /**
     * 是否是充值游戏
     */
    fun isPayType() = id == 18 || id == 19
}
