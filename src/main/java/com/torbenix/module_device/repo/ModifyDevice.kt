/*
 * Sends a device's edited fields to the server and, when the response succeeds, stores the
 * returned device locally through DeviceDao.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.net.DeviceApiService
import com.torbenix.service_device.db.dao.DeviceDao
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.ProdInformation
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun CoroutineScope.modifyDevice(deviceApi: DeviceApiService, deviceDao: DeviceDao, device: Device) = easyRequest {
    // imgUrl and name must be non-null here, or the !! operators throw before any request is made.
    val imgUrl = device.imgUrl!!
    val list = imgUrl.split("/")
    // The last path segment of imgUrl, cut at its first dot, becomes the final argument; for
    // example ".../icons/lamp.png" gives "lamp".
    val list1 = list[list.size - 1].split(".")
    val response = deviceApi.modifyDevice(
        device.id, device.imgUrl!!, device
            .name!!, device.pushType, device.roomId, list1[0]
    )
    if (response.success) {
        val dataObject = response.dataObject as Device?
        dataObject?.let {
            // Stored devices always carry a product information entry
            if (it.prodInformation == null) {
                val prodInformation = ProdInformation()
                prodInformation.prodFunction = ArrayList()
                it.prodInformation = prodInformation
            }
            deviceDao.insert(it)
        }
    }
    // The response is returned whether or not it succeeded.
    response
}
