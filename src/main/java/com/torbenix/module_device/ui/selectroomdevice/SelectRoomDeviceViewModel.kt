package com.torbenix.module_device.ui.selectroomdevice

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class SelectRoomDeviceViewModel : ViewModel() {
    private val deviceRepo = DeviceRepo.INSTANCE

    /**
     * The current home's devices (its gateway's Zigbee devices, its WiFi and IR devices) that are
     * not yet in the room.
     */
    suspend fun fetchHomeDevices(roomId: String): List<Device> = withContext(Dispatchers.IO) {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        val gateway = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)
        val zigbee = gateway?.let { deviceRepo.deviceDao.getDeviceNotFlowGatewayIdZigbee(it.id) } ?: emptyList()
        (zigbee + deviceRepo.deviceDao.getDeviceNotFlowHomeId(homeId))
            .distinctBy { it.id }
            .filter { it.roomId != roomId }
    }

    /** Moves the devices into the room on the server; the local copies follow on success. */
    suspend fun moveDevices(devices: List<Device>, roomId: String, roomName: String): BaseResponse<Boolean> {
        devices.forEach {
            it.roomId = roomId
            it.roomName = roomName
        }
        return deviceRepo.modifyDeviceRooms(devices)
    }
}
