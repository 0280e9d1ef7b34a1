package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.CenterAcAction
import com.google.gson.Gson

// 语音虚拟场景绑定的接口
internal suspend fun DeviceRepo.addVoiceRelationRequest(startDevice: Device, endDevice: Device): BaseResponse<String> {

    // Every value is sent as a string, so the voice and target device ids travel as text.
    val requestPar = HashMap<String, String>()
    requestPar["voiceId"] = startDevice.id// 控制方
    requestPar["endDeviceId"] = endDevice.id// 被控制方

    // The virtual type is fixed, so this binding always targets an air-conditioner panel.
    requestPar["virtualType"] = "acPanel"

    // The address is the end device's unit address from its actions (empty when they parse to null).
    val hallAction = Gson().fromJson(endDevice.actions, CenterAcAction::class.java) ?: CenterAcAction()
    requestPar["address"] = hallAction.acAddress
    return deviceApi.solVoiceAddVirtual(requestPar)
}
