/*
 * Sends a Bojin gateway's WiFi name and password through cmdDeal as a GATEWAY CONTROL request. Its
 * controlParam is a JSON string holding gatewayMac, SET_WIFI and the credentials.
 */
package com.torbenix.module_device.ui.adddevice.addgateway.setwifi

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.torbenix.module_device.net.DeviceRetrofitClient
import pers.dpal.common.net.BaseResponse

class GatewaySetWifiViewModel : ViewModel() {

    /**
     * A Bojin gateway takes its WiFi settings as a command through the cloud (form 2, cmdDeal).
     */
    suspend fun configBojinGatewayWifi(gatewayMac: String, ssid: String, password: String): BaseResponse<String> {
        // Gson turns the nested map into a nested JSON object, so actions arrives as an object
        // inside the controlParam string.
        val controlParam = mapOf(
            "gatewayMac" to gatewayMac,
            "controlType" to "SET_WIFI",
            "actions" to mapOf("ssid" to ssid, "password" to password)
        )
        return DeviceRetrofitClient.getApiService().cmdDeal(
            mutableMapOf("deviceType" to "GATEWAY", "purpose" to "CONTROL", "controlParam" to Gson().toJson(controlParam))
        )
    }
}
