package com.torbenix.module_device.entity

/**
 * One temperature and humidity reading of a sensor's log.
 */
data class TodayElectricEntity(var createTime: Long = 0, var temperature: Double = 0.0, var humidity: Double = 0.0)
