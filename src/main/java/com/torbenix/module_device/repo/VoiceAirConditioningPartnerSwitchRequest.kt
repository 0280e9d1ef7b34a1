/*
 * Sends an on or off command for one device: invoking the object builds a CONTROL request entity
 * and posts it through the device API inside easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

internal class VoiceAirConditioningPartnerSwitchRequest(
    private val repo: DeviceRepo,
    private val device: Device,
    private val switchOn: Boolean,
) {
    suspend operator fun invoke(scope: CoroutineScope) = scope.easyRequest {
        val jcSwitchEntity = JcSwitchEntity()
        jcSwitchEntity.deviceId = device.id
        jcSwitchEntity.purpose = "CONTROL"
        val controlParamBean = ControlParamBean()
        // The switchOn flag sets the control type: true gives TurnOnRequest and false gives
        // TurnOffRequest, with no actions attached.
        controlParamBean.controlType = if (switchOn) "TurnOnRequest" else "TurnOffRequest"
        // The parameters are attached before sending, because cmdDeviceDeal receives only this one
        // entity.
        jcSwitchEntity.controlParam = controlParamBean
        repo.deviceApi.cmdDeviceDeal(jcSwitchEntity)
    }
}
