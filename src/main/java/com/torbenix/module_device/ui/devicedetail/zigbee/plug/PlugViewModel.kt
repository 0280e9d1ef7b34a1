/*
 * Wraps a device's electricity log lookup for a given time in a flow, adding plug-specific data
 * loading to the shared device detail view model.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.plug

import com.torbenix.module_device.entity.TodayElectricityDate
import com.torbenix.module_device.repo.DeviceLogRepo
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class PlugViewModel : DeviceDetailViewModel() {
    private val logRepo = DeviceLogRepo.INSTANCE
    fun fetchElectricLog(
        device: Device,
        time: Long,
    ): Flow<BaseResponse<TodayElectricityDate>> = flow {
        // The flow is cold, so this repository call runs again on every collection rather than
        // when fetchElectricLog is called.
        emit(logRepo.fetchElectricLog(device, time))
    }
}
