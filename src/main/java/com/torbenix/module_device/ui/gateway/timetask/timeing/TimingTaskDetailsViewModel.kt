/*
 * Sends a gateway timed task's add, change and delete requests to the device API, packing fields
 * into TimedTask or ModifyTimedTask bodies. Add and modify are suspend calls that return the
 * response directly. Delete is a cold flow that sends only when collected.
 */
package com.torbenix.module_device.ui.gateway.timetask.timeing

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.service_device.db.entity.Gateway
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class TimingTaskDetailsViewModel : ViewModel() {
    private val deviceApi = DeviceRetrofitClient.getApiService()

    /**
     * Only the gateway's id goes into the body. A new task carries no task id or taskIndex.
     */
    suspend fun addGatewayTimedTask(
        gateway: Gateway, sceneId: String, taskEnable: Int, startTime: String, taskInterval: Int, repeatTime: Int
    ): BaseResponse<Boolean> =
        deviceApi.addGatewayTimedTask(TimedTask(gateway.id, sceneId, taskEnable, startTime, taskInterval, repeatTime))

    /**
     * Parameters follow ModifyTimedTask's order, with sceneId and taskIndex last, which differs
     * from addGatewayTimedTask.
     */
    suspend fun modifyGatewayTimedTask(
        id: String, taskEnable: Int, startTime: String, taskInterval: Int, repeatTime: Int, sceneId: String, taskIndex: Int
    ): BaseResponse<Boolean> =
        deviceApi.modifyGatewayTimedTask(ModifyTimedTask(id, taskEnable, startTime, taskInterval, repeatTime, sceneId, taskIndex))

    fun deleteGatewayTimedTask(id: String): Flow<BaseResponse<String>> = flow {
        emit(deviceApi.deleteGatewayTimingTask(id))
    }
}
