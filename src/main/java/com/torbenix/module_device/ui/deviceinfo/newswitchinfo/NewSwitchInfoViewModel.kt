/*
 * Forwards combined-control requests for a switch to the shared CombinedControlRepo. One call is a
 * suspend refresh that returns nothing to the caller. The other returns a local-database flow of
 * control records keyed by a starting device MAC and number.
 */
package com.torbenix.module_device.ui.deviceinfo.newswitchinfo

import com.torbenix.module_device.repo.CombinedControlRepo
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoViewModel
import com.torbenix.service_device.db.entity.CombinedControl
import kotlinx.coroutines.flow.Flow

class NewSwitchInfoViewModel : DeviceInfoViewModel() {
    private val combinedControlRepo = CombinedControlRepo.INSTANCE
    /**
     * Returns Unit, so the repository call's own result is dropped.
     */
    suspend fun fetchCombinedControl(deviceMac: String?, productType: String?,gateWayId:String?) {
        combinedControlRepo.fetchCombinedControl(deviceMac, productType,gateWayId)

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
