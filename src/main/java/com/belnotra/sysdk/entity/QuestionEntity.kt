/*
 * Single item held by QuestionDataEntity.list; every field, is_hot included, is String.
 */
package com.belnotra.sysdk.entity

data class QuestionEntity(
    val id: String,
    val name: String,
    val is_hot: String,
    val created_at: String,
    val content: String
)
