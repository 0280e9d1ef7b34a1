/*
 * Updates a linkage by passing five strings unchanged to the device API's updateLinkage, run
 * through easyRequest on the caller's scope.
 */
package com.torbenix.module_device.repo

import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

class SwitchUpdateNetWorkRequest (
    val repo: DeviceRepo,
    private val endId: String,
    private val actions: String,
    private val endType: String,
    private val id: String,
    private val mode: String,
) {
    suspend fun execute(scope: CoroutineScope) = scope.easyRequest {
        // All arguments are Strings, so their order must match updateLinkage's parameters; a swap
        // would still compile.
        repo.deviceApi.updateLinkage(endId, actions, endType, id, mode)
    }
}
