package com.torbenix.service_device.db.entity

/** One log line of a device's day. */
data class DeviceDayLog(var createTime: Long = 0L, var content: String? = null, var temperature: String? = null, var humidity: String? = null)
