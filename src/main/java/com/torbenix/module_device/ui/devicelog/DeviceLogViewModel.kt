package com.torbenix.module_device.ui.devicelog

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.repo.DeviceLogRepo
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.DeviceDayLog
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class DeviceLogViewModel : ViewModel() {
    private val gatewayRepo = GatewayRepo.INSTANCE
    private val logRepo = DeviceLogRepo.INSTANCE

    /** The device whose log is shown; null until one is passed in or picked. */
    var selectedDevice: Device? = null

    /**
     * The current home gateway's devices that keep a log (security sensors and locks).
     */
    suspend fun fetchLogDevices(): List<Device>? {
        val gateway = gatewayRepo.fetchLocalHomeGateway2(SPUtil.getString(SPUtil.HOME_ID)) ?: return null
        return DeviceRepo.INSTANCE.fetchLogDevice(gateway.id)
    }

    suspend fun fetchDeviceDaylog(device: Device, time: Long): BaseResponse<List<DeviceDayLog>> {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId ?: "")
        return logRepo.fetchDeviceDaylog(device, gateway?.zigbeeMac ?: "", time)
    }
}
