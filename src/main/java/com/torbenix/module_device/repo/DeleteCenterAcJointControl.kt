/*
 * Deletes the center AC joint control tied to one start device id, through the device API.
 */
package com.torbenix.module_device.repo

import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

class DeleteCenterAcJointControl(private val repo: DeviceRepo, private val startDeviceId: String) {
    /**
     * The request runs inside the caller's scope through the easyRequest extension.
     */
    suspend operator fun invoke(scope: CoroutineScope) = scope.easyRequest {
        repo.deviceApi.deleteCenterAcJointControl(startDeviceId)
    }
}
