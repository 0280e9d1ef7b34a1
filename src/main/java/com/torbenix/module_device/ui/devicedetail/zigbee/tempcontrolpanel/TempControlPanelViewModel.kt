/*
 * Temperature panel commands: each looks up the device's gateway in the local database and hands
 * it with the device to TempControlPanelRepo.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.tempcontrolpanel

import com.torbenix.module_device.repo.TempControlPanelRepo
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device

class TempControlPanelViewModel : DeviceDetailViewModel() {

    private val panelRepo = TempControlPanelRepo.INSTANCE

    suspend fun controlTempControlSwitch(device: Device, open: Boolean) {
        // !! throws when the device has no gatewayId or no stored gateway; the other two methods
        // do the same.
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        panelRepo.controlTempControlSwitch(gateway, device, open)
    }

    suspend fun controlACTemp(device: Device, temp: Int) {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        panelRepo.controlACTemp(gateway, device, temp)
    }

    suspend fun controlHeatTemp(device: Device, temp: Int) {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        panelRepo.controlHeatTemp(gateway, device, temp)
    }
}
