/*
 * Extension on UserRepo that runs userApi.getAssistants, with no arguments, through easyRequest
 * inside coroutineScope.
 */
package com.torbenix.module_user.repo

import kotlinx.coroutines.coroutineScope

import pers.dpal.common.extension.easyRequest

suspend fun UserRepo.getAssistantsRequest() = coroutineScope { easyRequest { userApi.getAssistants() } }
