package com.torbenix.module_device.entity

import com.torbenix.service_device.db.entity.Device

/**
 * Sticky EventBus payload: a lamp's latest switch state, brightness and colour temperature.
 */
class StatusEntily(
    val switchState: String,
    val brightness: Int,
    val colorTemperature: Int,
    private val mDevice: Device
) {
    fun getmDevice(): Device = mDevice
}
