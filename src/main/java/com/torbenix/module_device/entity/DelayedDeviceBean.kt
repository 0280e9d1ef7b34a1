package com.torbenix.module_device.entity

/**
 * A lamp's running delay: when it was set and how long it is.
 */
data class DelayedDeviceBean(var nowTime: Long = 0, var delayTime: Long = 0)
