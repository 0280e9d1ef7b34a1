package com.torbenix.module_device.ui.polarcolorswitch

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device

class PolarColorSwitchViewModel : DeviceDetailViewModel() {

    /** The panel's endpoints: the home gateway's devices sharing the panel's Zigbee MAC. */
    suspend fun fetchLocalDevices(zigbeeMac: String): List<Device> {
        return deviceRepo.fetchLocalZigbeeDevices(zigbeeMac)
    }
}
