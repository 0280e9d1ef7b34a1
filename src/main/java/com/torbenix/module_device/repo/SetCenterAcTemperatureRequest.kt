/*
 * Sends the same temperature command as the id-based variant, but takes the device id from a
 * Device object. It builds a CONTROL envelope whose control parameter has controlType
 * SetTemperatureRequest and an Actions with the AC address and temperature. The envelope goes
 * through repo.deviceApi.cmdDeviceDeal inside easyRequest on the given scope.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

class SetCenterAcTemperatureRequest(
    private val repo: DeviceRepo,
    private val device: Device,
    private val acAddress: String,
    val tem: String
) {

    suspend operator fun invoke(scope: CoroutineScope) = scope.easyRequest {
        val jcSwitchEntity = JcSwitchEntity()
        // device.id is read when the request block runs, so the id used is the one the Device
        // holds at that moment.
        jcSwitchEntity.deviceId = device.id
        jcSwitchEntity.purpose = "CONTROL"

        val controlParamBean = ControlParamBean()
        val actions = Actions()
        actions.acAddress = acAddress
        actions.temperature = tem

        controlParamBean.controlType = "SetTemperatureRequest"
        controlParamBean.actions = actions;
        jcSwitchEntity.controlParam = controlParamBean

        repo.deviceApi.cmdDeviceDeal(jcSwitchEntity)
    }

}
