/*
 * Requests, on the IO dispatcher through easyRequest, the smart wifi bed relation for a device by
 * its id.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.fetchSmartWifiBedRelationDeal(
    device: Device
) = withContext(Dispatchers.IO) {
    easyRequest(this) { wifiApi.fetchSmartWifiBedRelation(device.id) }
}
