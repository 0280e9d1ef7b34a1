package com.torbenix.module_device.ui.devicedetail.zigbee.Intelligentairconditioner.timing

/**
 * EventBus event posted by TimedtaskActivity once a timed task was saved or deleted; the AC page
 * reloads its task slots on it.
 */
class Time(val refresh: Boolean)
