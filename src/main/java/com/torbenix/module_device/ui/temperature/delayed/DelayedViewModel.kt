/*
 * Adds delay-time operations to the device detail view model: storing actions locally, sending a
 * new delay, reading a gateway's delay, and cancelling a pending delay. The send and cancel calls
 * first look up the device's local gateway and pass its zigbeeMac to the repository.
 */
package com.torbenix.module_device.ui.temperature.delayed

import com.torbenix.module_device.entity.DelayedDeviceBean
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class DelayedViewModel : DeviceDetailViewModel() {
    suspend fun updateLocalDelayTime(deviceId: String,  actions: String) {

        deviceRepo.updateByDeviceId(deviceId, actions)
    }

    suspend fun requestDelayInterface(device:Device, delayTime: Int): BaseResponse<String> {

        // The !! throws if the device has no gatewayId, before any request is sent.
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)
        var doubleColorTempAction= Gson().fromJson(device.actions, DoubleColorTempAction::class.java)

        // Gson returns null for empty actions, so a fresh action object still carries the new
        // delay.
        if (doubleColorTempAction==null){
            doubleColorTempAction= DoubleColorTempAction()
        }
        doubleColorTempAction.delayTime= "$delayTime"
        // Rewrites the device's actions in memory so the device sent along holds the new delay.
        device.actions=Gson().toJson(doubleColorTempAction)
        return deviceRepo.settingDelayTime(gateway?.zigbeeMac ?: "", device, delayTime)
    }

    suspend fun queryDevicedelaytime(gatewayMac: String): DelayedDeviceBean?{
        return deviceRepo.queryDevicedelaytime(gatewayMac).dataObject
    }

    suspend fun newCancelSendingDelay(
        device: Device
    ): Flow<BaseResponse<String>> = flow {

        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)

        emit(deviceRepo.newcancelSendingDelay(gateway?.zigbeeMac ?: "", device))

    }
}
