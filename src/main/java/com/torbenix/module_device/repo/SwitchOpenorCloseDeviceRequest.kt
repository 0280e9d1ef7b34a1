/*
 * Runs switchOpenorCloseDeal inside easyRequest on the receiving scope, passing all arguments
 * unchanged, and returns easyRequest's result.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun CoroutineScope.switchOpenorCloseDeviceRequest(
    repo: DeviceRepo,
    mdevice: Device,
    acAddress: String,
    open: Boolean
) = easyRequest {
    switchOpenorCloseDeal(repo, mdevice, acAddress, open)
}
