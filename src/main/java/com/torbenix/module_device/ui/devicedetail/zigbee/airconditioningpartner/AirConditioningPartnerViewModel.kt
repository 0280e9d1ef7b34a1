/*
 * Runs air-conditioning partner commands for one device. Each command method parses the device's
 * stored actions JSON into an AirConditioningPartnerAction, or starts a fresh one when parsing
 * yields null. It sets one coded field, saves the re-serialized JSON through
 * deviceRepo.updateByDeviceId, and then sends the command through the matching repo call. The
 * local record is written before the remote call, so it changes whatever that call returns.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner

import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.TimedTaskReqDTO
import com.torbenix.service_device.deviceaction.AirConditioningPartnerAction
import com.torbenix.service_device.deviceaction.AirConditioningPartnerProperty
import com.google.gson.Gson

import pers.dpal.common.net.BaseResponse

class AirConditioningPartnerViewModel : DeviceDetailViewModel() {

    var switch = false
    var acpAction: AirConditioningPartnerAction = AirConditioningPartnerAction()
    var acpProperty: AirConditioningPartnerProperty = AirConditioningPartnerProperty()

    suspend fun airConditioningPartnerSwitch(device: Device, isOn: Boolean): BaseResponse<String> {
        val deviceAction = Gson().fromJson(device.actions, AirConditioningPartnerAction::class.java)
            ?: AirConditioningPartnerAction()
        // Switch state is stored as a code, "01" for on and "02" for off, while the repo still
        // gets the plain Boolean.
        deviceAction.switchState = if (isOn) "01" else "02"
        val deviceRepo: DeviceRepo = deviceRepo
        deviceRepo.updateByDeviceId(device.id, Gson().toJson(deviceAction))
        return deviceRepo.airConditioningPartnerSwitch(device, isOn)
    }

    suspend fun airConditioningPartnerMode(device: Device, model: String): BaseResponse<String> {
        val deviceAction = Gson().fromJson(device.actions, AirConditioningPartnerAction::class.java)
            ?: AirConditioningPartnerAction()
        // Only the code is stored locally, and the repo receives the raw name; for example, "HEAT"
        // is stored as "04", and any unlisted name such as "AUTO" is stored as "01".
        deviceAction.mode = when (model) {
            "COLD" -> "03"
            "HEAT" -> "04"
            "DEHUMIDIFICATION" -> "05"
            "WIND" -> "06"
            else -> "01"
        }
        deviceRepo.updateByDeviceId(device.id, Gson().toJson(deviceAction))
        return deviceRepo.airConditioningPartnerMode(device, model)
    }

    suspend fun airConditioningPartnerWindSpeed(device: Device, speed: String): BaseResponse<String> {
        val deviceAction = Gson().fromJson(device.actions, AirConditioningPartnerAction::class.java)
            ?: AirConditioningPartnerAction()
        // "AUTO" and unknown values both map to "05"
        deviceAction.windSpeed = when (speed) {
            "LOW" -> "02"
            "MID" -> "03"
            "HIGH" -> "04"
            else -> "05"
        }
        // The stored code differs from what is sent: "MID" is saved as "03", but the repo call
        // gets "MID".
        deviceRepo.updateByDeviceId(device.id, Gson().toJson(deviceAction))
        return deviceRepo.airConditioningPartnerWindSpeed(device, speed)
    }

    suspend fun airConditioningPartnerAdditionAndSubtraction(
        device: Device, targetTemperature: String
    ): BaseResponse<String> {
        val deviceAction = Gson().fromJson(device.actions, AirConditioningPartnerAction::class.java)
            ?: AirConditioningPartnerAction()
        // The target temperature is stored as given, with no parsing or range check.
        deviceAction.temperature = targetTemperature
        deviceRepo.updateByDeviceId(device.id, Gson().toJson(deviceAction))
        return deviceRepo.airConditioningPartnerAdditionAndSubtraction(device, targetTemperature)
    }

    suspend fun getInfraredDevice(device: Device): BaseResponse<List<TimedTaskReqDTO>> =
        deviceRepo.getInfraredDevice(device)
}
