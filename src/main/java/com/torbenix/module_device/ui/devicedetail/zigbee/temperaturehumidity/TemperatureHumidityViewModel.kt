/*
 * Gives the temperature and humidity screen its log data through the shared DeviceLogRepo; the
 * device log request also needs the Zigbee MAC of the device's gateway, which is looked up in the
 * local gateway repository.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.temperaturehumidity

import com.torbenix.module_device.entity.TodayElectricEntity
import com.torbenix.module_device.entity.TodayElectricityDate
import com.torbenix.module_device.repo.DeviceLogRepo
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.net.BaseResponse

class TemperatureHumidityViewModel : DeviceDetailViewModel() {

    private val logRepo = DeviceLogRepo.INSTANCE

    suspend fun fetchEnergylog(
        device: Device,
        time: Long
    ): BaseResponse<TodayElectricityDate> {
        return logRepo.fetchEnergylog(device, time)
    }

    suspend fun fetchDevicelog(device: Device): BaseResponse<List<TodayElectricEntity>> {
        return logRepo.fetchDevicelog(
            device,
            gatewayRepo.fetchLocalGateway(device.gatewayId!!)?.zigbeeMac!!
        )
    }

}
