package com.torbenix.module_device.ui.gateway.timetask.timeing

/**
 * Body of PUT /api/gateway/timed: switches a timed task on (1) or off (0).
 */
class ModifyTimedTaskEnable {
    var id: String = ""
    var taskEnable: Int = 0
}
