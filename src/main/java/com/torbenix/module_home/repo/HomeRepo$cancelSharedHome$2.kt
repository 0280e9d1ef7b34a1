package com.torbenix.module_home.repo

import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

/**
 * Runs the request through easyRequest inside its own coroutine scope.
 */
suspend fun HomeRepo.cancelSharedHome(homeId: String, account: String, masterOrSelf: Int) = coroutineScope { easyRequest { cancelSharedHomeRequest(homeId, account, masterOrSelf) } }
