/*
 * Runs the repository's timed-task deletion for a device through easyRequest, within the caller's
 * coroutine scope.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

internal suspend fun CoroutineScope.deleteTimedTaskDevice(repo: DeviceRepo, device: Device, number: Int) = this.easyRequest({
    repo.deleteTimedTaskDeviceRequest(device, number)
})
