package com.torbenix.module_device.ui.gateway.timetask.timeing

/**
 * Body of POST /api/gateway/timed: a new timed task of a gateway.
 */
data class TimedTask(
    val gatewayId: String,
    val sceneId: String,
    val taskEnable: Int,
    val startTime: String,
    val taskInterval: Int,
    val repeatTime: Int
)
