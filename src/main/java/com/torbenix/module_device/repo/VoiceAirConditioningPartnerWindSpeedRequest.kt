/*
 * Sends a fan speed command for one device: invoking the object builds a CONTROL entity whose
 * parameters carry SetFanSpeedRequest and an Actions holding the speed, then posts it through the
 * device API inside easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

internal class VoiceAirConditioningPartnerWindSpeedRequest(
    private val repo: DeviceRepo,
    private val device: Device,
    private val speed: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) = scope.easyRequest {
        val jcSwitchEntity = JcSwitchEntity()
        jcSwitchEntity.deviceId = device.id
        jcSwitchEntity.purpose = "CONTROL"
        val controlParamBean = ControlParamBean()
        val actions = Actions()
        // The speed string is copied into the actions as given, with no check or conversion here.
        actions.wind = speed
        controlParamBean.controlType = "SetFanSpeedRequest"
        // Unlike the on/off switch request, this command needs actions as well as a control type,
        // since the speed value travels in actions.
        controlParamBean.actions = actions
        jcSwitchEntity.controlParam = controlParamBean
        repo.deviceApi.cmdDeviceDeal(jcSwitchEntity)
    }
}
