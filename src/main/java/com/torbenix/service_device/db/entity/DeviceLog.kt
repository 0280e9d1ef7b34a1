package com.torbenix.service_device.db.entity

/** One log entry of a device. */
data class DeviceLog(var id: String? = null, var deviceId: String? = null, var content: String? = null, var createTime: Long = 0L)
