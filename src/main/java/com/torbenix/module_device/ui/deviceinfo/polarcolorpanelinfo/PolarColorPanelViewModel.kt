/*
 * A device-info view model that forwards combined-control requests to the shared
 * CombinedControlRepo instance. fetchCombinedControl suspends until the repo's fetch for a device,
 * product type and gateway completes. fetchLocalCombinedDeviceMacControl returns the repo's Flow
 * of combined controls, filtered by start device MAC and number.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo

import com.torbenix.module_device.repo.CombinedControlRepo
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoViewModel
import com.torbenix.service_device.db.entity.CombinedControl

import kotlinx.coroutines.flow.Flow

class PolarColorPanelViewModel : DeviceInfoViewModel() {

    private val combinedControlRepo: CombinedControlRepo = CombinedControlRepo.INSTANCE

    suspend fun fetchCombinedControl(deviceMac: String?, productType: String?, gateWayId: String?) {
        combinedControlRepo.fetchCombinedControl(deviceMac, productType, gateWayId)
    }

    fun fetchLocalCombinedDeviceMacControl(
        startDeviceMac: String,
        startDeviceNum: String
    ): Flow<List<CombinedControl>> {
        return combinedControlRepo.fetchLocalCombinedDeviceMacControlAndDeviceNum(
            startDeviceMac,
            startDeviceNum
        )

    }
}
