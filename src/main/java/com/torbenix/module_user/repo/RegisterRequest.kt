/*
 * The repo extension builds a RegisterRequest inside a coroutineScope and runs RegisterBlock
 * through easyRequest, returning when the scope's work ends.
 */
package com.torbenix.module_user.repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

class RegisterRequest(
    val repo: UserRepo,
    sourceId: String?,
    val account: String,
    val password: String,
    val code: String,
    val openId: String,
    val type: Int
) {
    /**
     * Only sourceId may be null, and it becomes ""; account, password, code and openId must
     * already be non-null.
     */
    val sourceId = sourceId ?: ""

    suspend fun invoke(scope: CoroutineScope) = scope.easyRequest { RegisterBlock(this).invoke() }
}

internal suspend fun UserRepo.registerRequest(sourceId: String?, account: String, password: String, code: String, openId: String, type: Int) =
    coroutineScope { RegisterRequest(this@registerRequest, sourceId, account, password, code, openId, type).invoke(this) }
