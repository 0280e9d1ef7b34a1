/*
 * Sends a lamp control command through cmdDeviceDeal. The caller picks the control type and mode
 * index, while the duration is read from the device's stored property JSON.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.google.gson.Gson

suspend fun typeLampDeal(
    repo: DeviceRepo,
    device: Device,
    index: Int,
    model: String
) = repo.deviceApi.cmdDeviceDeal(JcSwitchEntity().apply {
    deviceId = device.id
    purpose = "CONTROL"
    controlParam = ControlParamBean().apply {
        // Falls back to a default property when parsing yields null, for example for a null
        // property string.
        val property =
            Gson().fromJson<DoubleColorTempProperty>(device.property, DoubleColorTempProperty::class.java)
                ?: DoubleColorTempProperty()
        actions = Actions().apply {
            duration = property.duration.toInt()
            modeIndex = index
        }
        controlType = model
    }
})
