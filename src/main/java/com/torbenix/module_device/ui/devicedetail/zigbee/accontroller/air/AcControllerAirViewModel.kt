/*
 * Handles air-conditioner controls in four steps. Each control reads the device's stored actions
 * JSON into an NtelligentAirConditionerAction and changes one field. It writes the re-serialized
 * JSON back through updateByDeviceId and then sends the matching command through the repository.
 * The stored record is updated before the command's response is known.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.air

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.NtelligentAirConditionerAction
import com.google.gson.Gson

import pers.dpal.common.net.BaseResponse

class AcControllerAirViewModel : DeviceDetailViewModel() {
    var switch = false
    var acAction: NtelligentAirConditionerAction = NtelligentAirConditionerAction()

    suspend fun airConditionerSwitch(device: Device, switchOn: Boolean): BaseResponse<String> {
        // Gson yields null for null or empty JSON, so the elvis operator falls back to a default
        // action object.
        val allDeviceAction =
            Gson().fromJson<NtelligentAirConditionerAction>(
                device.actions,
                NtelligentAirConditionerAction::class.java
            ) ?: NtelligentAirConditionerAction()
        // The stored switch state uses the code "01" for on and "02" for off, while the command
        // still gets the Boolean.
        allDeviceAction.switchState = if (switchOn) "01" else "02"
        // This write happens even if the following command fails.
        deviceRepo.updateByDeviceId(device.id, Gson().toJson(allDeviceAction))
        return deviceRepo.airConditionerSwitch(device, switchOn)
    }

    suspend fun airConditioningMode(device: Device, model: String): BaseResponse<String> {
        val allDeviceAction =
            Gson().fromJson<NtelligentAirConditionerAction>(
                device.actions,
                NtelligentAirConditionerAction::class.java
            ) ?: NtelligentAirConditionerAction()
        allDeviceAction.mode = model
        deviceRepo.updateByDeviceId(device.id, Gson().toJson(allDeviceAction))
        return deviceRepo.airConditioningMode(device, model)
    }

    suspend fun airConditioningWindSpeed(device: Device, model: String): BaseResponse<String> {
        val allDeviceAction =
            Gson().fromJson<NtelligentAirConditionerAction>(
                device.actions,
                NtelligentAirConditionerAction::class.java
            ) ?: NtelligentAirConditionerAction()
        // The parameter named model carries the fan speed here.
        allDeviceAction.fanSpeed = model
        deviceRepo.updateByDeviceId(device.id, Gson().toJson(allDeviceAction))
        return deviceRepo.airConditioningWindSpeed(device, model)
    }

    suspend fun airAdditionAndSubtraction(
        device: Device,
        targetTemperature: Double
    ): BaseResponse<String> {
        val allDeviceAction =
            Gson().fromJson<NtelligentAirConditionerAction>(
                device.actions,
                NtelligentAirConditionerAction::class.java
            ) ?: NtelligentAirConditionerAction()
        // Double.toString stores 26.0 as "26.0"; the repository receives the Double itself.
        allDeviceAction.temperature = targetTemperature.toString()
        deviceRepo.updateByDeviceId(device.id, Gson().toJson(allDeviceAction))
        return deviceRepo.airAdditionAndSubtraction(device, targetTemperature)
    }
}
