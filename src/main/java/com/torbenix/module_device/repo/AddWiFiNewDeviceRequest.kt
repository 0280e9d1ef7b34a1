/*
 * Registers a new Wi-Fi device with the server and stores the device the server returns in the
 * local database.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.ProdInformation
import pers.dpal.common.net.BaseResponse

//新增wifi设备
internal suspend fun DeviceRepo.addWiFiNewDeviceRequest(newDevice: Device): BaseResponse<Device> {
    val resp = wifiApi.addWiFiDevice(newDevice)
    if (resp.success) {
        resp.dataObject?.let { device ->
            if (device.prodInformation == null) {
                // Adds empty product information so the inserted device has a non-null
                // prodInformation with an empty function list.
                val prodInformation = ProdInformation()
                prodInformation.prodFunction = arrayListOf()
                device.prodInformation = prodInformation
            }
            deviceDao.insert(device)
        }
    }
    return resp
}
