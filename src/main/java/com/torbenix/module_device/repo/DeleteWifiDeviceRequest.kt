/*
 * Deletes a Wi-Fi device on the server; only on success does it remove the local row and lower the
 * current home's device count.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

internal suspend fun DeviceRepo.deleteWifiDeviceRequest(device: Device): BaseResponse<String> {
    val resp = wifiApi.deleteWifiDevice(device.id)
    if (resp.success) {
        deviceDao.delete(device)
        val homeId = SPUtil.getString("home_id")
        val home = homeDao.getHomeNoFlow(homeId)
        home?.let { h ->
            h.deviceCount -= 1
        }
        // Saves the decremented home, and is skipped if no home is found.
        home?.let { homeDao.insertHomes(it) }
    }
    return resp
}
