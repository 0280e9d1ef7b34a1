/*
 * Holds the arguments for a paged message-list call and runs MessageListBlock inside easyRequest
 * on a given scope.
 */
package com.torbenix.module_user.repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

class MessageListRequest(
    val repo: UserRepo,
    val messageType: Int,
    val pageNum: Int,
    val pageSize: Int
) {
    suspend fun invoke(scope: CoroutineScope) = scope.easyRequest { MessageListBlock(this).invoke() }
}

/**
 * coroutineScope provides the scope that invoke needs, so callers only supply the three values.
 */
internal suspend fun UserRepo.messageListRequest(messageType: Int, pageNum: Int, pageSize: Int) =
    coroutineScope { MessageListRequest(this@messageListRequest, messageType, pageNum, pageSize).invoke(this) }
