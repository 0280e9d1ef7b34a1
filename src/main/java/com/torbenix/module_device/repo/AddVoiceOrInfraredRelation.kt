/*
 * Registers a virtual air-conditioner controller for a voice device, sending the voice id, a
 * second device's id and an address read from a third device's actions JSON.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.CenterAcAction
import com.google.gson.Gson
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest
import java.util.HashMap

suspend fun DeviceRepo.addVoiceOrInfraredRelationDeal(
    startDevice: Device,
    zhuDevice: Device,
    endDevice: Device
) = coroutineScope {
    easyRequest {
        val map = HashMap<String, String>()
        map["voiceId"] = startDevice.id
        // endDeviceId carries zhuDevice's id; endDevice only supplies the address.
        map["endDeviceId"] = zhuDevice.id
        map["virtualType"] = "acController"
        // Gson returns null for null or empty actions, so a default CenterAcAction then provides
        // acAddress.
        var acAction: CenterAcAction? = Gson().fromJson(endDevice.actions, CenterAcAction::class.java)
        acAction = if (acAction == null) {
            CenterAcAction()
        } else {
            acAction
        }
        map["address"] = acAction.acAddress.toString()
        deviceApi.solVoiceAddVirtual(map)
    }
}
