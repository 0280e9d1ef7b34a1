package com.torbenix.module_device.entity

/**
 * One device's new room in a device/modifyRoomId request.
 */
data class DeviceRoomParam(val id: String, val roomId: String?, val type: Int)
