/*
 * Deletes the device linkage with the given id through the device API, run via the scope's
 * easyRequest extension.
 */
package com.torbenix.module_device.repo

import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

class DeleteLiandongDevice(val repo: DeviceRepo, val id: String) {
    suspend operator fun invoke(scope: CoroutineScope) = scope.easyRequest {
        repo.deviceApi.deleteDeviceLinkage(id)
    }
}
