/*
 * Adds a Zigbee device through the device API and, on success, inserts each returned device into
 * the local database, then returns the response unchanged.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.ProdInformation
import pers.dpal.common.net.BaseResponse

//新增zigbee设备
internal suspend fun DeviceRepo.addZigbeeDeviceRequest(newDevice: Device): BaseResponse<List<Device>> {
    val resp = deviceApi.addZigbeeDevice(newDevice)
    if (resp.success) {
        // A null or empty list inserts nothing, and devices without product information get one
        // with an empty function list.
        resp.dataObject?.let { devices ->
            devices.ifEmpty { null }?.forEach { device ->
                if (device.prodInformation == null) {
                    val prodInformation = ProdInformation()
                    prodInformation.prodFunction = arrayListOf()
                    device.prodInformation = prodInformation
                }
                deviceDao.insert(device)
            }
        }
    }
    return resp
}
