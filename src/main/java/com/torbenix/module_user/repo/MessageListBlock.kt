/*
 * Forwards a request's message type and paging values to userApi.messageList.
 */
package com.torbenix.module_user.repo

class MessageListBlock(
    private val request: MessageListRequest
) {
    suspend fun invoke() = request.repo.userApi.messageList(
        request.messageType,
        request.pageNum,
        request.pageSize
    )
}
