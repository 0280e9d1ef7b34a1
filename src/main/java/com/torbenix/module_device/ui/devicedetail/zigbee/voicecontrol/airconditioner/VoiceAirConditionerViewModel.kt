/*
 * Voice control for an air conditioner companion device: each setter reads the device's stored
 * actions JSON into a VoiceAirConditionerAction, changes one field to a state code, saves the
 * whole object back through deviceRepo.updateByDeviceId, and then sends the matching remote
 * command. The caller gets the command's response. The local save always comes before the command,
 * so the stored value does not depend on that response.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner

import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.TimedTaskReqDTO
import com.torbenix.service_device.deviceaction.AirConditioningPartnerProperty
import com.torbenix.service_device.deviceaction.VoiceAirConditionerAction
import com.google.gson.Gson
import pers.dpal.common.net.BaseResponse

class VoiceAirConditionerViewModel : DeviceDetailViewModel() {
    var switch: Boolean = true // 控制 switch 状态

    var cutBoolean: Boolean = true // 控制加减号switch状态

    var acpAction:VoiceAirConditionerAction=VoiceAirConditionerAction()
    var acpProperty:AirConditioningPartnerProperty=AirConditioningPartnerProperty()

    suspend fun voiceAirConditioningPartnerSwitch(
        device: Device,
        isOpen: Boolean
    ): BaseResponse<String> {
        //存储语音控制空调伴侣开关等状态
        var voiceAcAction:VoiceAirConditionerAction? = Gson().fromJson(device.actions,VoiceAirConditionerAction::class.java)
        // Gson yields null when device.actions is null or empty, so a default action object is
        // used and its other fields keep their defaults.
        if (voiceAcAction==null){
            voiceAcAction=VoiceAirConditionerAction()
        }
        // For example, isOpen true stores "01" and false stores "02"; the boolean itself goes to
        // the repository unchanged.
        val switchStateInfo =  if (isOpen) "01" else "02"
        voiceAcAction.switchStateAc=switchStateInfo
        // The full object is written back, so mode, wind and temperature codes saved earlier are
        // kept and only the switch code changes.
        deviceRepo.updateByDeviceId(device.id, Gson().toJson(voiceAcAction))
        //再发送语音更改远程空调伴侣开关指令
        return deviceRepo.voiceAirConditioningPartnerSwitch(device, isOpen)
    }

    suspend fun voiceAirConditioningPartnerMode(
        device: Device, model: String
    ): BaseResponse<String> {
        //存储语音控制空调伴侣开关等状态
        var voiceAcAction:VoiceAirConditionerAction? = Gson().fromJson(device.actions,VoiceAirConditionerAction::class.java)
        if (voiceAcAction==null){
            voiceAcAction=VoiceAirConditionerAction()
        }
        // For example, "HEAT" stores "04"; any other string, including lowercase "cold", stores
        // "01", while the raw model string is still what gets sent.
        val modeStateInfo = when (model) {
            "COLD" -> "03"
            "HEAT" -> "04"
            "DEHUMIDIFICATION" -> "05"
            "WIND" -> "06"
            else -> "01"
        }
        voiceAcAction.modeAc=modeStateInfo
        deviceRepo.updateByDeviceId(device.id, Gson().toJson(voiceAcAction))
        //再发送语音更改远程空调伴侣模式指令
        return deviceRepo.voiceAirConditioningPartnerMode(device, model)
    }

    suspend fun voiceAirConditioningPartnerWindSpeed(
        device: Device,
        speed: String
    ): BaseResponse<String> {
        //存储语音控制空调伴侣开关等状态
        var voiceAcAction:VoiceAirConditionerAction? = Gson().fromJson(device.actions,VoiceAirConditionerAction::class.java)
        if (voiceAcAction==null){
            voiceAcAction=VoiceAirConditionerAction()
        }
        // Both "AUTO" and any unmatched speed store "05"; for example, "MID" stores "03".
        val windSpeedStateInfo = when (speed) {
            "LOW" -> "02"
            "MID" -> "03"
            "HIGH" -> "04"
            "AUTO" -> "05"
            else -> "05"
        }
        voiceAcAction.windAc=windSpeedStateInfo
        deviceRepo.updateByDeviceId(device.id, Gson().toJson(voiceAcAction))
        //再发送语音更改远程空调伴侣风速指令
        return deviceRepo.voiceAirConditioningPartnerWindSpeed(device, speed)
    }

    suspend fun voiceAirConditioningPartnerAdditionAndSubtraction(
        device: Device,
        targetTemperature: String
    ): BaseResponse<String> {
        //存储语音控制空调伴侣开关等状态
        var voiceAcAction:VoiceAirConditionerAction? = Gson().fromJson(device.actions,VoiceAirConditionerAction::class.java)
        if (voiceAcAction==null){
            voiceAcAction=VoiceAirConditionerAction()
        }

        // The temperature text is stored and sent as given, with no mapping or range check.
        voiceAcAction.templateAc=targetTemperature
        deviceRepo.updateByDeviceId(device.id, Gson().toJson(voiceAcAction))
        //再发送语音更改远程空调伴侣温度指令
        return deviceRepo.voiceAirConditioningPartnerAdditionAndSubtraction(device, targetTemperature)
    }


    /**
     *注册时设置的红外设备信息
     */
    suspend fun getInfraredDevice(
        device: Device,

        ): BaseResponse<List<TimedTaskReqDTO>> {
        // Delegates directly to the repository with no local state change.
        return deviceRepo.getInfraredDevice(device)
    }




}
