/*
 * Builds a ModifyTimedTaskEnable request from the task id and the enable flag, then sends it
 * through easyRequest in the caller's scope.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.ui.gateway.timetask.timeing.ModifyTimedTaskEnable
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

//修改定时任务开关状态
internal class ModifyGatewayTimedTaskEnableAction(
    private val repo: DeviceRepo,
    private val id: String,
    private val taskEnable: Int,
) {
    suspend fun execute(scope: CoroutineScope) = easyRequest(scope) {
        ModifyTimedTaskEnable().let {
            it.id = id
            it.taskEnable = taskEnable
            // This API call is the value of let, so its result is what easyRequest returns.
            repo.deviceApi.modifyGatewayTimedTaskEnable(it)
        }
    }
}
