/*
 * Runs LogoutBlock through easyRequest inside a coroutineScope opened by the repo extension, so
 * the caller suspends until that scope's work ends.
 */
package com.torbenix.module_user.repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

class LogoutRequest(val repo: UserRepo) {
    suspend fun invoke(scope: CoroutineScope) = scope.easyRequest { LogoutBlock(this).invoke() }
}

internal suspend fun UserRepo.logoutRequest() = coroutineScope { LogoutRequest(this@logoutRequest).invoke(this) }
