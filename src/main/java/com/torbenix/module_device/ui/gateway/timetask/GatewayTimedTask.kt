package com.torbenix.module_device.ui.gateway.timetask

/**
 * One of a gateway's timed tasks (GET /api/gateway/timed): when it starts, how often it repeats,
 * which scene it runs and whether it is on.
 */
data class GatewayTimedTask(
    var id: String = "",
    var gatewayId: String? = null,
    var sceneId: String? = null,
    var taskIndex: Int = 0,
    var taskEnable: Int = 0,
    var startTime: String? = null,
    var taskInterval: Int = 0,
    var repeatTime: Int = 0
)
