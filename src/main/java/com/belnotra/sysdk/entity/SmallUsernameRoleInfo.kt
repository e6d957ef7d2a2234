/*
 * Plain record tying a game role to its server, game and username.
 */
package com.belnotra.sysdk.entity

data class SmallUsernameRoleInfo(
    val id: String,
    val server_name: String,
    val role_id: String,
    val role_name: String,
    val username: String,
    val game_name: String,
)
