/*
 * Groups QuestionEntity items under one id, name, descript and img.
 */
package com.belnotra.sysdk.entity

data class QuestionDataEntity(
    val id: String,
    val name: String,
    val descript: String,
    val img: String,
    val list: List<QuestionEntity>
)
