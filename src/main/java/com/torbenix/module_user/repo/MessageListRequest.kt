package com.torbenix.module_user.repo

import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

class MessageListRequest(
    val repo: UserRepo,
    val messageType: Int,
    val pageNum: Int,
    val pageSize: Int
) {
    /**
     * Runs MessageListBlock inside the caller's scope through easyRequest.
     */
    suspend fun invoke(scope: CoroutineScope) = scope.easyRequest { MessageListBlock(this).invoke() }
}
