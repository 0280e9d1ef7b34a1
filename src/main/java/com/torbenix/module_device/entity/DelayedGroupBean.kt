package com.torbenix.module_device.entity

/**
 * A group's running delay-off (GET group/delay/time): when it was set and how long it is.
 */
data class DelayedGroupBean(var nowTime: Long = 0, var delayTime: Long = 0)
