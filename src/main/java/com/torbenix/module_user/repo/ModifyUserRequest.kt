/*
 * Holds the profile fields for a modify-user call and runs ModifyUserBlock through easyRequest on
 * a scope.
 */
package com.torbenix.module_user.repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

class ModifyUserRequest(
    val repo: UserRepo,
    val appUserId: String,
    val nickName: String,
    val imgUrl: String,
    val gender: String,
) {
    suspend fun invoke(scope: CoroutineScope) = scope.easyRequest { ModifyUserBlock(this).invoke() }
}

/**
 * Each null argument becomes an empty string, so a call with nickName = null sends "" for that
 * field.
 */
internal suspend fun UserRepo.modifyUserRequest(appUserId: String?, nickName: String?, imgUrl: String?, gender: String?) =
    coroutineScope { ModifyUserRequest(this@modifyUserRequest, appUserId ?: "", nickName ?: "", imgUrl ?: "", gender ?: "").invoke(this) }
