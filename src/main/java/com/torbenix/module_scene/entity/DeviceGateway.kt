package com.torbenix.module_scene.entity

import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.entity.Group

/**
 * One row of the old action picker: a gateway, a device or a group, and whether it is ticked.
 */
data class DeviceGateway(
    var gateway: Gateway? = null,
    var device: Device? = null,
    var group: Group? = null,
    var isCheck: Boolean = false
)
