/*
 * Asks the device API to bind a device to a group, sending the device id with the "home_id" value
 * read through SPUtil at call time.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.net.DeviceApiService
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest
import pers.dpal.common.util.SPUtil

suspend fun CoroutineScope.groupBindingDevice(deviceApi: DeviceApiService, device: Device) = easyRequest {
    val homeId = SPUtil.getString("home_id")
    deviceApi.groupBindingDevice(device.id, homeId)
}
