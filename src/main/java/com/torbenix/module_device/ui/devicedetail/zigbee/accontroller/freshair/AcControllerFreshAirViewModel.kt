/*
 * Keeps a device's locally stored action JSON in step with fresh-air commands. Each method parses
 * device.actions into an NtelligentAirConditionerAction, changes one field, writes the JSON back
 * through deviceRepo.updateByDeviceId, and then returns the response of the matching deviceRepo
 * command.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.freshair

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.NtelligentAirConditionerAction
import com.google.gson.Gson

import pers.dpal.common.net.BaseResponse

class AcControllerFreshAirViewModel : DeviceDetailViewModel() {
    var acAction = NtelligentAirConditionerAction()
    var numberProgress = 0
    var switch = false

    suspend fun freshAirSwitch(device: Device, switch: Boolean): BaseResponse<String> {
        // Gson yields null when device.actions holds no JSON, so a fresh default action is used
        // instead.
        val action = Gson().fromJson(
            device.actions,
            NtelligentAirConditionerAction::class.java
        ) ?: NtelligentAirConditionerAction()
        action.switchState = if (switch) "01" else "02"
        // The stored JSON is written before the remote call, whatever that call returns.
        deviceRepo.updateByDeviceId(device.id, Gson().toJson(action))
        return deviceRepo.freshAirSwitch(device, switch)
    }

    suspend fun freshAirMode(device: Device, model: String): BaseResponse<String> {
        val action = Gson().fromJson(
            device.actions,
            NtelligentAirConditionerAction::class.java
        ) ?: NtelligentAirConditionerAction()
        action.fanSpeed = model
        deviceRepo.updateByDeviceId(device.id, Gson().toJson(action))
        return deviceRepo.freshAirMode(device, model)
    }
}
