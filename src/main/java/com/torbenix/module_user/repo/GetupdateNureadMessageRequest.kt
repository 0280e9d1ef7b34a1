/*
 * Runs a message-type request through easyRequest on the caller's scope, handing this request
 * object to GetupdateNureadMessageBlock.
 */
package com.torbenix.module_user.repo

import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

class GetupdateNureadMessageRequest(
    val repo: UserRepo,
    val messageType: String
) {
    suspend fun invoke(scope: CoroutineScope) = scope.easyRequest { GetupdateNureadMessageBlock(this).invoke() }
}
