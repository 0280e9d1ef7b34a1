/*
 * MQTT topic handling and one cloud query used while a Zigbee device joins.
 * subscribeAddDeviceParam finds the home gateway's zigbeeMac and (un)subscribes the topic built
 * from it. getDeviceParam posts a gateway query whose answer comes back on that topic, so the
 * subscription should be in place before the query is collected.
 */
package com.torbenix.module_device.ui.adddevice.addzigbee

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_mqtt.MqttManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class AddZigbeeViewModel : ViewModel() {
    /**
     * (Un)subscribes `<gatewayMac>_<deviceMac>_param`, where a joined device reports its parameters.
     */
    fun subscribeAddDeviceParam(subscribe: Boolean, deviceMac: String) {
        // Runs in viewModelScope because the gateway lookup suspends; the call returns at once and
        // gives no result or error back to the caller.
        viewModelScope.launch {
            val gatewayMac = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(SPUtil.getString(SPUtil.HOME_ID))?.zigbeeMac
            // With gateway MAC "AB" and device MAC "CD" the topic is "AB_CD_param"; when no
            // gateway is found it starts with a bare underscore, "_CD_param".
            val topic = "${gatewayMac ?: ""}_${deviceMac}_param"
            if (subscribe) MqttManager.getInstance().subscribeTopic(topic) else MqttManager.getInstance().unSubscribeTopic(topic)
        }
    }

    /**
     * Asks the gateway, through the cloud, for a joined device's parameters; the answer arrives on
     * the `_param` topic.
     */
    fun getDeviceParam(gatewayMac: String, deviceMac: String): Flow<BaseResponse<String>> = flow {
        // Serialized with Gson and sent as one JSON string inside the outer map, e.g.
        // {"gatewayMac":"AB","deviceMac":"CD","controlType":"DEVICE_PARAM"}.
        val controlParam = mapOf("gatewayMac" to gatewayMac, "deviceMac" to deviceMac, "controlType" to "DEVICE_PARAM")
        // The flow is cold: the request is sent each time it is collected, not when this method is
        // called.
        emit(
            DeviceRetrofitClient.getApiService().cmdDeal(
                mutableMapOf("deviceType" to "GATEWAY", "purpose" to "QUERY", "controlParam" to Gson().toJson(controlParam))
            )
        )
    }

}
