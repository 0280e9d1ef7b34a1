/*
 * Adds IR button reads and IR code sending to the device detail ViewModel, using its inherited
 * repositories.
 */
package com.torbenix.module_device.ui.devicedetail.ir.remotecontrol

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.IRCodeBtn
import kotlinx.coroutines.flow.Flow

class RemoteControlViewModel : DeviceDetailViewModel() {

    /**
     * A stream that re-emits when stored buttons change.
     */
    fun observeIRCodeBtns(deviceId: String): Flow<List<IRCodeBtn>> = deviceRepo.fetchLocalIRCodeBtns(deviceId)

    /**
     * Cloud fetch; its result is not read by the pages here.
     */
    suspend fun fetchIRCodeBtns(deviceId: String) = deviceRepo.fetchIRCodeBtns(deviceId)

    suspend fun sendIRCode(device: Device, code: String) {
        // Both !! throw if the device has no gatewayId or that gateway is not stored locally.
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        // The code goes out through the gateway's Zigbee MAC.
        deviceRepo.sendIRCode(gateway.zigbeeMac!!, device, code)
    }
}
