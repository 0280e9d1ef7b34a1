/*
 * Extension on UserRepo that runs userApi.deleteMessage(messageType) through easyRequest inside
 * coroutineScope.
 */
package com.torbenix.module_user.repo

import kotlinx.coroutines.coroutineScope

import pers.dpal.common.extension.easyRequest

suspend fun UserRepo.getfetchDeleteMessageRequest(messageType: String) = coroutineScope { easyRequest { userApi.deleteMessage(messageType) } }
