package com.torbenix.module_device.entity

import com.torbenix.service_device.db.entity.Device

/**
 * Sticky EventBus payload: the lamp whose delay-off state the delay page shows.
 */
class DelayedEntity(private val mDevice: Device) {
    fun getmDevice(): Device = mDevice
}
