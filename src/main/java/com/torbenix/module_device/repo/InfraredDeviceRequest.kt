/*
 * Fetches a device's timed task list by its Zigbee MAC through deviceApi.getTimedTask inside
 * easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.TimedTaskReqDTO
import pers.dpal.common.net.BaseResponse
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.infraredDeviceRequest(scope: CoroutineScope, device: Device): BaseResponse<List<TimedTaskReqDTO>> {
    return easyRequest(scope) {
        // The !! throws a NullPointerException when zigbeeMac is null, before any request is made.
        deviceApi.getTimedTask(device.zigbeeMac!!)
    }
}
