package com.torbenix.module_device.repo

import com.example.penn.jz_core.command.gateway.GatewayCommand
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Gateway
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import pers.dpal.common.app.AppHelper
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

/**
 * The homes' gateways: the local copies in the device database, and the gateway calls to the cloud.
 */
class GatewayRepo private constructor() {

    companion object {
        val INSTANCE: GatewayRepo by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            GatewayRepo()
        }
    }

    private val gatewayDao = DeviceDatabase.getInstance(AppHelper.context).gatewayDao()
    private val deviceApi = DeviceRetrofitClient.getApiService()

    fun fetchLocalHomeGateway(homeId: String): Flow<Gateway?> = gatewayDao.getHomeGateway(homeId)

    fun fetchLocalHomeGatewayFlow(homeId: String): Flow<Gateway?> = gatewayDao.getHomeGatewayFlow(homeId)

    fun fetchLocalHomeGatewayList(homeId: String): Flow<List<Gateway>> = gatewayDao.getHomeGatewayList(homeId)

    fun fetchLocalHomeGatewayList(homeId: String, name: String): Flow<List<Gateway>> =
        gatewayDao.getHomeGatewayList(homeId, name)

    suspend fun fetchLocalHomeGateway2(homeId: String): Gateway? =
        withContext(Dispatchers.IO) { gatewayDao.getHomeGateway2(homeId) }

    suspend fun fetchLocalGateway(id: String): Gateway? = withContext(Dispatchers.IO) { gatewayDao.getGateway(id) }

    suspend fun fetchLocalGatewayByMac(zigbeeMac: String): Gateway? =
        withContext(Dispatchers.IO) { gatewayDao.getGatewayByMac(zigbeeMac) }

    suspend fun fetchLocalGatewayMac(zigbeeMac: String): Gateway? =
        withContext(Dispatchers.IO) { gatewayDao.getLocalGatewayMac(zigbeeMac) }

    suspend fun saveGateway(gateway: Gateway) = withContext(Dispatchers.IO) { gatewayDao.insertGateway(gateway) }

    suspend fun updateGateway(gateway: Gateway) = withContext(Dispatchers.IO) { gatewayDao.updateGatewayDao(gateway) }

    /**
     * Removes every local gateway (before the homes' gateways are saved again).
     */
    suspend fun deletefetchGateway() = gatewayDao.clearAll()

    /**
     * Arms the gateway when its defendStatus is "01", else disarms it; the local copy keeps the new
     * status once the gateway took the command.
     */
    suspend fun setGatewayProtection(gateway: Gateway): BaseResponse<String> = withContext(Dispatchers.IO) {
        val mac = gateway.zigbeeMac ?: ""
        deviceApi.cmdSend(mac, GatewayCommand.getInstance().getGatewayProtectionCmd(gateway.defendStatus == "01", mac)).apply {
            if (success) gatewayDao.updateGatewayDao(gateway)
        }
    }

    /**
     * Unbinds the current home's gateway from the account and drops its local copy.
     */
    suspend fun unbindingGateway(): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        val gateway = gatewayDao.getHomeGateway2(SPUtil.getString(SPUtil.HOME_ID))
        deviceApi.unbindingGateway(gateway?.id ?: "").apply {
            if (success && gateway != null) gatewayDao.delete(gateway)
        }
    }
}
