/*
 * Sends a CONTROL command to one device with controlType GeneralSet, built into a typed envelope
 * and dispatched through cmdDeviceDeal inside easyRequest on the caller's scope. Only the time
 * field of Actions is filled; the other fields keep whatever Actions() gives them.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

class SetDeviceHumanInfrareTimeRequest(
    private val repo: DeviceRepo,
    private val device: Device,
    private val time: Int
) {

    suspend operator fun invoke(scope: CoroutineScope) = scope.easyRequest {
        val jcSwitchEntity = JcSwitchEntity()
        jcSwitchEntity.deviceId = device.id
        jcSwitchEntity.purpose = "CONTROL"

        val controlParamBean = ControlParamBean()
        val actions = Actions()
        // The Int is sent as given, and zero or negative values are not checked here.
        actions.time = time

        controlParamBean.controlType = "GeneralSet"
        controlParamBean.actions = actions;
        jcSwitchEntity.controlParam = controlParamBean

        repo.deviceApi.cmdDeviceDeal(jcSwitchEntity)
    }

}
