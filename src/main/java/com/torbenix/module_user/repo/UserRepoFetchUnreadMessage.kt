/*
 * Extension on UserRepo that passes id to userApi.getfetchUnreadMessage through easyRequest inside
 * coroutineScope.
 */
package com.torbenix.module_user.repo

import kotlinx.coroutines.coroutineScope

import pers.dpal.common.extension.easyRequest

suspend fun UserRepo.fetchUnreadMessageRequest(id: String) = coroutineScope { easyRequest { userApi.getfetchUnreadMessage(id) } }
