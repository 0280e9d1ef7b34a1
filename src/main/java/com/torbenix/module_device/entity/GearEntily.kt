package com.torbenix.module_device.entity

import com.torbenix.service_device.db.entity.Device

/**
 * Sticky EventBus payload: the lamp whose gear the gear pages show.
 */
class GearEntily(private val mDevice: Device) {
    fun getmDevice(): Device = mDevice
}
