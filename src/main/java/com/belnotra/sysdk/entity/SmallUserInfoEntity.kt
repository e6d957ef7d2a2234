/*
 * Carries a user's profile, balance, durations and three notice groups, and decides whether a
 * notice dialog should appear. The decision mixes the payload with flags and stored id strings
 * read through PreferencesHelper. The checks for the two notice lists follow the same steps. Each
 * writes a flag back through PreferencesHelper when exactly one unseen notice is found, so calling
 * them has side effects.
 */
package com.belnotra.sysdk.entity

import com.belnotra.sysdk.utils.PreferencesHelper

data class SmallUserInfoEntity(
    val uid: String,
    val username: String,
    val app_uid: String,
    val mobile: String,
    val token: String,
    var platform_money: Int,
    val question_contract_enabled: String,
    val unread_msg: Int,
    val everyday_duration: Int,
    val si: String,
    val ct: String,
    val notice_info1: NoticeEntity?,
    val notice_info2: List<NoticeEntity>?,
    val notice_info3: List<NoticeEntity>?,
    val game_duration: Int,
) {
    fun isShowNoticeDialog(): Boolean {
        // Operands run left to right and stop at the first true one, so a shown notice_info1 skips
        // both list checks and their flag writes, and a true notice3 check skips the notice2
        // check.
        return (notice_info1 != null && PreferencesHelper.isShowNotice1()) || isShowNotice3Dialog()
                || isShowNotice2Dialog()
    }

    // A notice counts as unseen while its id is missing from the stored id string
    fun isShowNotice3Dialog(): Boolean {
        // Stored ids are joined by underscores, so "3_5" becomes the list 3, 5.
        val ids2 = PreferencesHelper.getNotice3Ids().split("_")
        if (notice_info3 != null) {
            var isNew = false
            for (it in notice_info3) {
                if (!ids2.contains(it.id)) {
                    isNew = true
                    break
                }
            }
            // With the stored flag off, the group shows only when some notice id is new.
            if (!PreferencesHelper.isShowNotice3() && !isNew) {
                return false
            }
            if (isNew) {
                val showIds = mutableListOf<NoticeEntity>()
                for (it in notice_info3) {
                    if (!ids2.contains(it.id)) {
                        showIds.add(it)
                    }
                }
                return if (showIds.isNotEmpty()) {
                    // For stored "3_5" and notices 3, 5 and 7, only 7 is unseen, so the flag is
                    // set and true is returned; with two unseen notices the flag is left alone.
                    if (showIds.size == 1) {
                        PreferencesHelper.setShowNotice3()
                    }
                    true
                } else {
                    false
                }
            }
            // Reached only with the flag on and every notice id already stored; the ids are read
            // again before collecting.
            val ids = PreferencesHelper.getNotice3Ids().split("_")
            val showIds = mutableListOf<NoticeEntity>()
            notice_info3.forEach {
                if (!ids.contains(it.id)) {
                    showIds.add(it)
                }
            }
            return if (showIds.isNotEmpty()) {
                if (showIds.size == 1) {
                    PreferencesHelper.setShowNotice3()
                }
                true
            } else {
                false
            }
        }
        return false
    }

    // A notice counts as unseen while its id is missing from the stored id string
    fun isShowNotice2Dialog(): Boolean {
        // Same steps as isShowNotice3Dialog, using the notice2 id string and flag.
        val ids2 = PreferencesHelper.getNotice2Ids().split("_")
        if (notice_info2 != null) {
            var isNew = false
            for (it in notice_info2) {
                if (!ids2.contains(it.id)) {
                    isNew = true
                    break
                }
            }
            if (!PreferencesHelper.isShowNotice2() && !isNew) {
                return false
            }
            if (isNew) {
                val showIds = mutableListOf<NoticeEntity>()
                for (it in notice_info2) {
                    if (!ids2.contains(it.id)) {
                        showIds.add(it)
                    }
                }
                return if (showIds.isNotEmpty()) {
                    if (showIds.size == 1) {
                        PreferencesHelper.setShowNotice2()
                    }
                    true
                } else {
                    false
                }
            }
            val ids = PreferencesHelper.getNotice2Ids().split("_")
            val showIds = mutableListOf<NoticeEntity>()
            notice_info2.forEach {
                if (!ids.contains(it.id)) {
                    showIds.add(it)
                }
            }
            return if (showIds.isNotEmpty()) {
                if (showIds.size == 1) {
                    PreferencesHelper.setShowNotice2()
                }
                true
            } else {
                false
            }
        }
        return false
    }

}
