package com.torbenix.module_user.repo

import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

class ModifyUserRequest(
    val repo: UserRepo,
    val appUserId: String,
    val nickName: String,
    val imgUrl: String,
    val gender: String,
) {
    /**
     * Runs ModifyUserBlock in the caller's scope through easyRequest, which gets this request as
     * its receiver.
     */
    suspend fun invoke(scope: CoroutineScope) = scope.easyRequest { ModifyUserBlock(this).invoke() }
}
