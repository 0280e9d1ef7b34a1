/*
 * Sends an infrared device's id, name, room, image URL and image base name to the server. On
 * success it stores the device the server returned, after giving it an empty product information
 * with no functions when it has none.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.ProdInformation
import pers.dpal.common.net.BaseResponse

/**
 * 修改红外设备
 */

internal class ModifyIrDeviceAction(private val device: Device, private val repo: DeviceRepo) {
    suspend fun execute(): BaseResponse<Device> {
        // imgUrl and name must be non-null or this throws. The base name is the last path segment
        // up to its first dot, so a/b/tv.png gives tv.
        val imgUrlArray = device.imgUrl!!.split("/")
        val imgName = imgUrlArray[imgUrlArray.size - 1].split(".")
        return repo.deviceApi.modifyIRDevice(
                device.id,
                device.name!!,
                device.roomId,
                device.imgUrl,
                imgName[0]
        ).apply {
            if (success) {
                // This shadows the constructor's device, so the server's copy is saved, not the
                // input.
                val device = dataObject as Device?
                if (device != null) {
                    if (null == device.prodInformation) {
                        device.prodInformation = ProdInformation().apply {
                            prodFunction = arrayListOf()
                        }
                    }
                    repo.deviceDao.insert(device)
                }
            }
        }
    }
}
