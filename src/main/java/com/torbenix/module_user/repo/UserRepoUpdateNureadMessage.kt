/*
 * Builds GetupdateNureadMessageRequest from the UserRepo receiver and messageType, then invokes it
 * with coroutineScope's own CoroutineScope.
 */
package com.torbenix.module_user.repo

import kotlinx.coroutines.coroutineScope

suspend fun UserRepo.getupdateNureadMessageRequest(messageType: String) = coroutineScope { GetupdateNureadMessageRequest(this@getupdateNureadMessageRequest, messageType).invoke(this) }
