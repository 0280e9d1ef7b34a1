/*
 * Uses DeviceDetailViewModel's repositories to drive a two-colour-temperature lamp. Each command
 * looks up the ZigBee MAC of the device's gateway in the local store and sends through the device
 * repository.
 */
package com.torbenix.module_device.ui.temperature.dimming

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.google.gson.Gson
import pers.dpal.common.net.BaseResponse

class DimmingViewModel : DeviceDetailViewModel() {

    /** Saves the lamp's actions in Room before the device reports them. */
    suspend fun openTempLocalDB(deviceId: String, actions: String) {
        deviceRepo.updateByDeviceId(deviceId, actions)
    }

    /**
     * Merges into the stored actions JSON, so other parsed fields keep their values, and null or
     * blank actions start from a new object. For example, 90 and 60 are stored as "90" and "60",
     * and the device is changed in place before sending.
     */
    suspend fun controlBrightnessColorTemp(device: Device, brightness: Int, colorTemp: Int): BaseResponse<String> {
        val action = Gson().fromJson(device.actions, DoubleColorTempAction::class.java) ?: DoubleColorTempAction()
        action.setBrightness = brightness.toString()
        action.setColorTemperature = colorTemp.toString()
        device.actions = Gson().toJson(action)
        return deviceRepo.controlBrightnessColorTemp(gatewayMac(device), device)
    }

    suspend fun openTemp(device: Device): BaseResponse<String> {
        return deviceRepo.openDeobleTemp(gatewayMac(device), device)
    }

    suspend fun closeTemp(device: Device): BaseResponse<String> {
        return deviceRepo.closeDeobleTemp(gatewayMac(device), device)
    }

    /**
     * An unknown gateway yields an empty MAC rather than an error.
     */
    private suspend fun gatewayMac(device: Device): String =
        gatewayRepo.fetchLocalGateway(device.gatewayId!!)?.zigbeeMac ?: ""
}
