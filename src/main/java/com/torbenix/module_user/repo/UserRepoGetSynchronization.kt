/*
 * Extension on UserRepo that sends id to userApi2.getSynchronization through easyRequest inside
 * coroutineScope.
 */
package com.torbenix.module_user.repo

import kotlinx.coroutines.coroutineScope

import pers.dpal.common.extension.easyRequest

suspend fun UserRepo.getSynchronizationRequest(id: String) = coroutineScope { easyRequest { userApi2.getSynchronization(id) } }
