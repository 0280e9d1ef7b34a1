/*
 * Adds an infrared device through the device API and, on success, saves the device object the
 * server returns to the local database.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.ProdInformation
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.addIRDeviceWork(device: Device) = coroutineScope {
    easyRequest {
        deviceApi.addIRDevice(device).apply {
            if (success) {
                dataObject?.run {
                    // A returned device without product information gets a new empty record whose
                    // function list is empty rather than null.
                    if (prodInformation == null) {
                        val information = ProdInformation()
                        information.prodFunction = arrayListOf()
                        prodInformation = information
                    }
                    // zigbeeMac is taken from the argument, not from the response, before the
                    // insert.
                    zigbeeMac = device.zigbeeMac
                    deviceDao.insert(this)
                }
            }
        }
    }
}
