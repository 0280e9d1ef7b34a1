/*
 * Forwards the home transfer arguments unchanged to userApi.transferHome on the caller's
 * dispatcher.
 */
package com.torbenix.module_user.repo

internal suspend fun UserRepo.transferHomeRequest(userId: String, homeId: String, targetAccount: String, code: String) =
    userApi.transferHome(userId, homeId, targetAccount, code)
