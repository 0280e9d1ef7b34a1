/*
 * Saves a newly added Zigbee, Wi-Fi or IR device through the device repository and, if the save
 * succeeds, raises the device count of the room the device belongs to. The rooms come from a cache
 * that fetchLocalRooms fills, so it must run before a save for any count to change; while the
 * cache is null the save still emits but no room is touched. Each save is a cold Flow that emits
 * one response when collected.
 */
package com.torbenix.module_device.ui.adddevice.savedevice

import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_home.db.entity.Room
import com.torbenix.service_home.service.HomeService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class SaveDeviceViewModel : ViewModel() {
    val gatewayRepo = GatewayRepo.INSTANCE
    val deviceRepo = DeviceRepo.INSTANCE
    /**
     * Shared cache set by fetchLocalRooms; the save methods change its Room objects in place.
     */
    var rooms: List<Room>? = null

    suspend fun fetchLocalRooms(): List<Room>? {
        return withContext(Dispatchers.IO) {
            val service = ARouter.getInstance().navigation(HomeService::class.java)
            // With no HomeService found, rooms keeps its earlier value and that value is returned.
            service?.let {
                rooms = it.fetchLocalRooms()
            }
            rooms
        }
    }

    fun saveZigbeeDevice(device: Device): Flow<BaseResponse<List<Device>>> = flow<BaseResponse<List<Device>>> {
        val gateway = gatewayRepo.fetchLocalHomeGateway2(SPUtil.getString(SPUtil.HOME_ID))
        // With no gateway for this home, the !! throws and the flow ends with an exception instead
        // of emitting.
        device.gatewayId = gateway!!.id
        val result = deviceRepo.addZigbeeDevice(device)
        // 添加成功,更新该设备所在房间的设备数量
        if (result.success && !device.roomId.isNullOrEmpty()) {
            rooms?.forEach { room ->
                if (room.id == device.roomId) {
                    val service = ARouter.getInstance().navigation(HomeService::class.java)
                    // Adds the number of devices returned, e.g. 3 devices make 5 become 8; null
                    // data adds 0.
                    room.deviceCount += result.dataObject?.size ?: 0
                    service.modifyLocalRoom(room)
                }
            }
        }
        // Emitted after the room update, so collectors see the new count already stored.
        emit(result)
    }

    fun saveWifiDevice(device: Device): Flow<BaseResponse<Device>> = flow<BaseResponse<Device>> {
        val gateway = gatewayRepo.fetchLocalHomeGateway2(SPUtil.getString(SPUtil.HOME_ID))
        // Without a gateway the Wi-Fi device is still saved, with an empty gatewayId.
        val result = if (gateway == null){
            device.gatewayId = ""
            device.homeId = SPUtil.getString(SPUtil.HOME_ID)
            deviceRepo.addWiFiNewDevice(device)
        }else{
            device.gatewayId = gateway.id
            device.homeId = SPUtil.getString(SPUtil.HOME_ID)
            deviceRepo.addWiFiNewDevice(device)
        }
        // 添加成功,更新该设备所在房间的设备数量
        if (result.success && !device.roomId.isNullOrEmpty()) {
            rooms?.forEach { room ->
                if (room.id == device.roomId) {
                    val service = ARouter.getInstance().navigation(HomeService::class.java)
                    room.deviceCount += 1
                    service.modifyLocalRoom(room)
                }
            }
        }
        emit(result)
    }

    fun saveIRDevice(device: Device): Flow<BaseResponse<Device>> = flow<BaseResponse<Device>> {
        // IR devices skip the gateway lookup and only get the home id.
        device.homeId = SPUtil.getString(SPUtil.HOME_ID)
        val result = deviceRepo.addIRDevice(device)
        // 添加成功,更新该设备所在房间的设备数量
        if (result.success && !device.roomId.isNullOrEmpty()) {
            rooms?.forEach { room ->
                if (room.id == device.roomId) {
                    val service = ARouter.getInstance().navigation(HomeService::class.java)
                    room.deviceCount += 1
                    service.modifyLocalRoom(room)
                }
            }
        }
        emit(result)
    }
}
