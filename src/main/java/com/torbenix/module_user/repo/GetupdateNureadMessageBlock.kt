/*
 * Calls the user API's unread-message update with the request's messageType and returns that
 * call's result.
 */
package com.torbenix.module_user.repo

class GetupdateNureadMessageBlock(private val request: GetupdateNureadMessageRequest) {
    suspend fun invoke() = request.repo.userApi.updateNureadMessage(request.messageType)
}
