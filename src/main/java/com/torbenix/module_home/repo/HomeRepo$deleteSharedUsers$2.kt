package com.torbenix.module_home.repo

import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

/**
 * Runs the shared-user removal through easyRequest inside a coroutine scope.
 */
suspend fun HomeRepo.deleteSharedUsers(homeId: String, wxUserId: List<String>) = coroutineScope { easyRequest { deleteSharedUsersRequest(homeId, wxUserId) } }
