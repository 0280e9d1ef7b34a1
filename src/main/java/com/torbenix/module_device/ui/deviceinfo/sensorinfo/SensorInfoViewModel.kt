/*
 * Builds cold flows for sensor commands that each emit one repository response when collected. The
 * light-time and range commands first look up the device's gateway in local storage.
 * updateFetchProperty changes only the time field of the device's stored property JSON.
 */
package com.torbenix.module_device.ui.deviceinfo.sensorinfo

import com.torbenix.module_device.ui.deviceinfo.DeviceInfoViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.HumanInfraredProperty
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class SensorInfoViewModel : DeviceInfoViewModel() {

    /**
     * If the device's gatewayId, the gateway found for it or that gateway's zigbeeMac is null, the
     * !! throws while the flow is collected, before any request is sent.
     */
    fun controlLightTime(device: Device, time: String): Flow<BaseResponse<String>> = flow {
        val gatewayId = device.gatewayId!!
        val gateway = gatewayRepo.fetchLocalGateway(gatewayId)!!
        val zigbeeMac = gateway.zigbeeMac!!
        emit(deviceRepo.controlLightTime(zigbeeMac, device, time))
    }

    fun controlTempHumSensorRange(
        device: Device,
        tempTop: String,
        tempBottom: String,
        humTop: String,
        humBottom: String
    ): Flow<BaseResponse<String>> = flow {
        val gatewayId = device.gatewayId!!
        val gateway = gatewayRepo.fetchLocalGateway(gatewayId)!!
        // Unlike controlLightTime, this passes the whole gateway rather than only its zigbeeMac.
        emit(deviceRepo.controlTempHumSensorRange(gateway, device, tempTop, tempBottom, humTop, humBottom))
    }

    /**
     * 更新本地的属性
     * @param device 被更新的设备
     * @param time 新的延时
     */
    suspend fun updateFetchProperty(device: Device, time: Int) {
        //先获取设备属性对象,如果没有属性，那么创建一个属性对象
        var property = Gson().fromJson(device.property, HumanInfraredProperty::class.java)
        // Gson gives null when the stored property is null, so a default object is used instead.
        if (property == null) {
            property = HumanInfraredProperty()
        }
        // Only time is replaced and other parsed fields are kept; for example, 30 is stored as
        // "30".
        property.time = time.toString()
        val gson = Gson().toJson(property)
        deviceRepo.updateLocalProperty(device.id, gson)
    }

    /**
     * 修改设备属性
     */
    fun modifyDeviceAction(device: Device): Flow<BaseResponse<Any>> = flow {
        // A flow is cold, so each new collection sends the request again.
        emit(deviceRepo.modifyDeviceAction(device))
    }

    /**
     * 设置红外线延时
     */
    fun setDeviceHumanInfrareTime(device: Device, time: Int): Flow<BaseResponse<String>> = flow {
        emit(deviceRepo.setDeviceHumanInfrareTime(device, time))
    }

}
