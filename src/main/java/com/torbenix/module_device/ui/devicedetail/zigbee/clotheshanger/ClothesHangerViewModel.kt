/*
 * Resolves a device's gateway from local storage and passes hanger commands to the device
 * repository. Both methods throw if gatewayId is null or the gateway is not stored.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.clotheshanger

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.flow

class ClothesHangerViewModel : DeviceDetailViewModel() {

    /** control: 1 up, 2 stop, 4 down (as the room grid sends). */
    fun controlHeight(device: Device, control: Int) = flow {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        emit(deviceRepo.controlClothesHangerHeight(gateway, device, control))
    }

    suspend fun controlLight(device: Device, open: Boolean) {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        // The light is sent as 1 for on and 2 for off.
        deviceRepo.controlClothesHangerLight(gateway, device, if (open) 1 else 2)
    }
}
