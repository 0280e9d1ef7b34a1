/*
 * Sets a lamp's brightness percentage through a CONTROL entity with control type
 * SetBrightnessPercentageRequest. The actions combine the requested brightness with a duration
 * parsed from the device's stored property JSON. The entity is then passed to
 * deviceApi.cmdDeviceDeal inside easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.google.gson.Gson
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

internal suspend fun DeviceRepo.setBrightnessPercentageDeal(
    device: Device, Brightness: Int
) = coroutineScope {
    easyRequest {
        val bean: JcSwitchEntity = JcSwitchEntity()
        bean.deviceId = device.id
        bean.purpose = "CONTROL"
        val param = ControlParamBean()
        param.controlType = "SetBrightnessPercentageRequest"
        val actions = Actions()
        val device_action = Gson().fromJson(
            device.actions, DoubleColorTempAction::class.java
        ) ?: DoubleColorTempAction()
        // Gson returns null for null property text, and in that case a default property object is
        // used.
        val device_property = Gson().fromJson(
            device.property, DoubleColorTempProperty::class.java
        ) ?: DoubleColorTempProperty()
        // parseInt throws NumberFormatException for a null or non-numeric duration, which stops
        // the request before it is sent.
        actions.duration = Integer.parseInt(device_property.duration)
        // The brightness value goes through unchecked; no clamping to a percentage range is done
        // here.
        actions.setBrightness = Brightness
        param.actions = actions
        bean.controlParam = param
        deviceApi.cmdDeviceDeal(bean)
    }
}
