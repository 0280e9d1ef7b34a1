/*
 * Sends the room of each device in a batch to the server in one request. Only when the server
 * reports success are the same devices written into the local database, so a rejected change
 * leaves the local rows as they were.
 */
package com.torbenix.module_device.repo

import android.util.Log
import com.torbenix.module_device.entity.DeviceRoomParam
import com.torbenix.module_device.util.DeviceUtil
import com.torbenix.service_device.db.entity.Device
import com.google.gson.Gson
import pers.dpal.common.net.BaseResponse

/**
 * 修改设备的房间
 */

internal class ModifyDeviceRoomsAction(
        private val devices: List<Device>,
        private val repo: DeviceRepo
) {
    suspend fun execute(): BaseResponse<Boolean> {
        val deviceRoomParams = ArrayList<DeviceRoomParam>()
        devices.forEach {
            // Each device becomes one parameter holding its id, its room id and its type as mapped
            // by DeviceUtil, and the list keeps the input order.
            val deviceRoomParam =
                    DeviceRoomParam(it.id, it.roomId, DeviceUtil.getDeviceType(it.type))
            Log.d("modifyDeviceRooms: ", it.id)
            Log.d("modifyDeviceRooms: ", it.roomId.toString())
            Log.d("modifyDeviceRooms: ", DeviceUtil.getDeviceType(it.type).toString())
            deviceRoomParams.add(deviceRoomParam)
        }
        // The whole list is sent as one JSON string, and apply hands the server response to the
        // caller unchanged.
        return repo.deviceApi.modifyDeviceRoom(Gson().toJson(deviceRoomParams)).apply {
            if (success) {
                repo.deviceDao.insert(*devices.toTypedArray())
            }
        }
    }
}
