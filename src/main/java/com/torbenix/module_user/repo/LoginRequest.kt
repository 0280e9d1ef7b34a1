/*
 * The repo extension builds a LoginRequest inside a coroutineScope, and invoke runs LoginBlock
 * through easyRequest in that scope. Because coroutineScope waits for its children, the extension
 * returns only when that work is done.
 */
package com.torbenix.module_user.repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

class LoginRequest(
    val repo: UserRepo,
    sourceId: String?,
    val sourceType: Int,
    password: String?,
    account: String?,
    val openId: String,
    val type: Int
) {
    /**
     * Null inputs become empty strings, so LoginBlock reads non-null values; for example, a null
     * password is handed on as "".
     */
    val sourceId = sourceId ?: ""
    val password = password ?: ""
    val account = account ?: ""

    suspend fun invoke(scope: CoroutineScope) = scope.easyRequest { LoginBlock(this).invoke() }
}

internal suspend fun UserRepo.loginRequest(sourceId: String?, sourceType: Int, password: String?, account: String?, openId: String, type: Int) =
    coroutineScope { LoginRequest(this@loginRequest, sourceId, sourceType, password, account, openId, type).invoke(this) }
