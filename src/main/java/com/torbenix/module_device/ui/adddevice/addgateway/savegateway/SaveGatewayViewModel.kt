package com.torbenix.module_device.ui.adddevice.addgateway.savegateway

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_mqtt.MqttManager
import com.torbenix.service_device.db.entity.Gateway
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class SaveGatewayViewModel : ViewModel() {
    val gatewayRepo = GatewayRepo.INSTANCE

    /**
     * Adds the gateway to the current home on the server; on success the returned gateway is stored
     * locally and its three MQTT topics are subscribed.
     */
    suspend fun saveGateway(gateway: Gateway): BaseResponse<Gateway> {
        gateway.homeId = SPUtil.getString(SPUtil.HOME_ID)
        val result = withContext(Dispatchers.IO) { DeviceRetrofitClient.getApiService().addGateway(gateway) }
        if (result.success) {
            val saved = result.dataObject ?: gateway
            gatewayRepo.saveGateway(saved)
            MqttManager.getInstance().subscribeTopic(saved.zigbeeMac!!)
            MqttManager.getInstance().subscribeTopic(saved.zigbeeMac + "_Fhwise")
            MqttManager.getInstance().subscribeTopic("zyzn/api/device/${saved.zigbeeMac}/#")
        }
        return result
    }
}
