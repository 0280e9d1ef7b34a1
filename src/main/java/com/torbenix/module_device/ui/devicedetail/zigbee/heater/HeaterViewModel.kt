/*
 * Looks up the device's gateway locally and passes switch and temperature commands to HeaterRepo.
 * Both throw on a null gatewayId or a gateway missing from local storage.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.heater

import com.torbenix.module_device.repo.HeaterRepo
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device

class HeaterViewModel : DeviceDetailViewModel() {

    private val heaterRepo = HeaterRepo.INSTANCE

    suspend fun controlSwitch(device: Device, open: Boolean) {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        heaterRepo.controlSwitch(gateway, device, open)
    }

    suspend fun controlHeaterTemp(device: Device, temp: Int) {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        heaterRepo.controlHeaterTemp(gateway, device, temp)
    }
}
