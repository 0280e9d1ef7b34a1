package com.torbenix.module_device.ui.gateway.timetask.timeing

/**
 * Body of PUT /api/gateway/timed: a changed timed task.
 */
data class ModifyTimedTask(
    val id: String,
    val taskEnable: Int,
    val startTime: String,
    val taskInterval: Int,
    val repeatTime: Int,
    val sceneId: String,
    val taskIndex: Int
)
