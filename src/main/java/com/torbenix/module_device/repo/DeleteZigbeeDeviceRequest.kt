/*
 * Deletes a Zigbee device on the server; only on success does it clear local data keyed by its
 * Zigbee MAC and lower the current home's device count.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

internal suspend fun DeviceRepo.deleteZigbeeDeviceRequest(device: Device): BaseResponse<Boolean> {
    val response = deviceApi.deleteZigbeeDevice(device.id)
    if (response.success) {
        // Throws if the device has no Zigbee MAC, after the server delete has already succeeded.
        val zigbeeMac = device.zigbeeMac!!
        deviceDao.deleteZigbee(zigbeeMac)
        val homeId = SPUtil.getString("home_id")
        val home = homeDao.getHomeNoFlow(homeId)
        home?.let { h ->
            h.deviceCount -= 1
        }
        home?.let { homeDao.insertHomes(it) }
        combinedControlDao.deleteMagicCombinedControl(zigbeeMac)
    }
    return response
}
