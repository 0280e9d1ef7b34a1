/*
 * Adds a linkage by passing end id, start device id, end type and mode straight to addLinkageIng
 * inside easyRequest.
 */
package com.torbenix.module_device.repo

import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

class SwitchorSyncNetWorkRequest (
    val repo: DeviceRepo,
    private val endId: String,
    private val startDeviceId: String,
    private val endType: String,
    private val mode: String
) {
    suspend fun execute(scope: CoroutineScope) = scope.easyRequest {
        // All four are Strings, so this order must match addLinkageIng's parameters; a swap would
        // still compile.
        repo.deviceApi.addLinkageIng(endId, startDeviceId, endType, mode)
    }
}
