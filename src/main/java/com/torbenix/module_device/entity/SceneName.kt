package com.torbenix.module_device.entity

import com.torbenix.service_device.db.entity.Device

/**
 * Sticky EventBus payload for the scene page: the lamp's state from which the current scene is named.
 */
class SceneName(
    val switchState: String,
    val brightness: Int,
    val colorTemperature: Int,
    private val mDevice: Device
) {
    fun getmDevice(): Device = mDevice
}
