/*
 * Backs the gateway info page. Each server action is wrapped in a cold flow that sends the request
 * when collected and emits its BaseResponse once. Delete and modify change the local store only
 * after the server reports success, and they do so before emitting. A page observing gatewayInfo
 * therefore sees those local writes through the DAO flow. Unbinding goes through GatewayRepo,
 * while clearing and timed-task lookup call the API directly.
 */
package com.torbenix.module_device.ui.gateway.gatewaydetailinfor

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_device.ui.gateway.timetask.GatewayTimedTask
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Gateway
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import pers.dpal.common.app.AppHelper
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class GatewayDetailInforViewModel : ViewModel() {
    val gatewayRepo = GatewayRepo.INSTANCE
    private val deviceApi = DeviceRetrofitClient.getApiService()

    /**
     * The stored gateway, re-emitted whenever its row changes.
     */
    fun gatewayInfo(gateway: Gateway): Flow<Gateway?> =
        DeviceDatabase.getInstance(AppHelper.context).gatewayDao().getGatewayFlow(gateway.id)

    fun unbindingGateway(): Flow<BaseResponse<Boolean>> = flow { emit(gatewayRepo.unbindingGateway()) }

    /**
     * Deletes the gateway on the server, then drops it from the local store.
     */
    fun deleteGateway(gateway: Gateway): Flow<BaseResponse<Boolean>> = flow {
        // The home id comes from the stored current home, not from gateway.homeId.
        val result = deviceApi.deleteGateway(SPUtil.getString(SPUtil.HOME_ID), gateway.id)
        if (result.success) {
            // Runs only on success and on the IO dispatcher. The emit below waits for it, so the
            // collector gets the result after the row is gone. A failed reply leaves the row in
            // place.
            withContext(Dispatchers.IO) { DeviceDatabase.getInstance(AppHelper.context).gatewayDao().delete(gateway) }
        }
        emit(result)
    }

    fun clearGateway(gateway: Gateway): Flow<BaseResponse<Boolean>> = flow {
        // Uses the gateway's own home id, or the stored current home when the gateway has none.
        emit(deviceApi.clearGateway(gateway.homeId ?: SPUtil.getString(SPUtil.HOME_ID)))
    }

    /**
     * Sends name, image, auto-join and push flags; on success the local copy is updated.
     */
    fun modifyGateway(gateway: Gateway): Flow<BaseResponse<Gateway>> = flow {
        // Null text fields are sent as empty strings. Arguments are positional, so the order
        // (image, Wi-Fi IP, name, auto-join flag, push flag) must match the API method.
        val result = deviceApi.modifyGateway(
            gateway.id, gateway.imgUrl ?: "", gateway.wifiIp ?: "", gateway.name ?: "", gateway.zdrwbz, gateway.gatewayPush
        )
        if (result.success) {
            // The local copy is rewritten only when the server accepts, so a failed edit leaves
            // the stored gateway unchanged.
            gatewayRepo.updateGateway(gateway)
        }
        emit(result)
    }

    fun getGatewayTimedTask(gateway: Gateway): Flow<BaseResponse<List<GatewayTimedTask>>> = flow {
        emit(deviceApi.getGatewayTimedTask(gateway.id))
    }
}
