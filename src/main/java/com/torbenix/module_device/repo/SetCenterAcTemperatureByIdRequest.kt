/*
 * Builds a CONTROL command that asks one air-conditioner address on a device to take a
 * temperature, and passes it to repo.deviceApi.cmdDeviceDeal inside easyRequest on the caller's
 * scope. The target is given as a raw id string, so no Device object is needed.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

class SetCenterAcTemperatureByIdRequest(
    private val repo: DeviceRepo,
    val zhudeviceId:String,
    val acAddress: String,
    private val tem: String
    ) {

    suspend operator fun invoke(scope: CoroutineScope) = scope.easyRequest {
        val jcSwitchEntity = JcSwitchEntity()
        jcSwitchEntity.deviceId = zhudeviceId
        jcSwitchEntity.purpose = "CONTROL"

        val controlParamBean = ControlParamBean()
        val actions = Actions()
        actions.acAddress = acAddress
        // tem is passed through unchanged as a string, and no range check is made here.
        actions.temperature = tem
        controlParamBean.controlType = "SetTemperatureRequest"
        controlParamBean.actions = actions;
        jcSwitchEntity.controlParam = controlParamBean

        repo.deviceApi.cmdDeviceDeal(jcSwitchEntity)
    }


}
