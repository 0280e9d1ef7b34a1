package com.torbenix.module_home.repo

import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

/**
 * Runs the delete request through easyRequest inside a coroutine scope.
 */
suspend fun HomeRepo.deleteHome(homeId: String) = coroutineScope { easyRequest { deleteHomeRequest(homeId) } }
