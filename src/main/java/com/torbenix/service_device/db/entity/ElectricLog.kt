package com.torbenix.service_device.db.entity

/** One metering entry of a plug. */
data class ElectricLog(var createTime: Long = 0L, var electricQuantity: String? = null, var power: String? = null)
