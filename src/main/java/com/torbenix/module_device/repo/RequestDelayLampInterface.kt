/*
 * Sends a timed turn-off command for a lamp: it builds the same CONTROL entity as other device
 * requests, with control type TimingTurnOffRequest. The actions carry the caller's delay plus a
 * duration read from the device's stored property JSON, and the whole entity goes to
 * deviceApi.cmdDeviceDeal inside easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.google.gson.Gson
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

internal suspend fun DeviceRepo.requestDelayLampInterfaceDeal(
    device: Device,
    delayTime: Int
) = coroutineScope {
    easyRequest {
        val bean: JcSwitchEntity = JcSwitchEntity()
        bean.deviceId = device.id
        bean.purpose = "CONTROL"
        val param = ControlParamBean()
        param.controlType = "TimingTurnOffRequest"
        val actions = Actions()
        // Gson returns null for null input, so a device without stored property JSON falls back to
        // a default property object.
        val device_property = Gson().fromJson(
            device.property, DoubleColorTempProperty::class.java
        ) ?: DoubleColorTempProperty()
        // A null or non-numeric duration string makes parseInt throw NumberFormatException inside
        // the easyRequest block.
        actions.duration = Integer.parseInt(device_property.duration)
        actions.delayTime = delayTime
        param.actions = actions
        bean.controlParam = param
        deviceApi.cmdDeviceDeal(bean)
    }
}
