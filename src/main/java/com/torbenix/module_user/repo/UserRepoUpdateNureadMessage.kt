package com.torbenix.module_user.repo

import kotlinx.coroutines.coroutineScope

import pers.dpal.common.extension.easyRequest

/**
 * Passes messageType unchanged to userApi.updateNureadMessage inside its own coroutineScope.
 */
suspend fun UserRepo.getupdateNureadMessage(messageType: String) = coroutineScope { easyRequest { userApi.updateNureadMessage(messageType) } }
