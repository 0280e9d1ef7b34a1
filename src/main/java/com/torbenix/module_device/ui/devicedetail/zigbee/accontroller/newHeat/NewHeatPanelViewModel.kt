/*
 * Does for floor heating what the fresh-air view model does. Each method reads device.actions into
 * an NtelligentAirConditionerAction, falling back to a default when Gson returns null, then
 * updates switchState or temperature. It saves the JSON locally with deviceRepo.updateByDeviceId
 * and returns the response of the matching deviceRepo command.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.newHeat

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.NtelligentAirConditionerAction
import com.google.gson.Gson

import pers.dpal.common.net.BaseResponse

class NewHeatPanelViewModel : DeviceDetailViewModel() {

    var acAction = NtelligentAirConditionerAction()
    var switch = false

    suspend fun floorHeatingSwitch(
        device: Device,
        switch: Boolean
    ): BaseResponse<String> {
        val action = Gson().fromJson(
            device.actions,
            NtelligentAirConditionerAction::class.java
        ) ?: NtelligentAirConditionerAction()
        // true is stored as "01" and false as "02", the same codes the fresh-air switch writes.
        action.switchState = if (switch) "01" else "02"
        deviceRepo.updateByDeviceId(device.id, Gson().toJson(action))
        return deviceRepo.floorHeatingSwitch(device, switch)
    }

    suspend fun floorHeatingTemperature(
        device: Device,
        targetTemperature: Double
    ): BaseResponse<String> {
        val action = Gson().fromJson(
            device.actions,
            NtelligentAirConditionerAction::class.java
        ) ?: NtelligentAirConditionerAction()
        // Stored as Double.toString text, so 26.0 becomes "26.0" and 25.5 becomes "25.5".
        action.temperature = targetTemperature.toString()
        deviceRepo.updateByDeviceId(device.id, Gson().toJson(action))
        return deviceRepo.floorHeatingTemperature(device, targetTemperature)
    }
}
