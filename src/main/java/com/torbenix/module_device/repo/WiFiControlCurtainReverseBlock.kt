/*
 * Builds a ReversingRequest CONTROL entity for the device held by a
 * WiFiControlCurtainReverseRequest and sends it through the repo's Wi-Fi API rather than the
 * device API.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity

internal class WiFiControlCurtainReverseBlock(
    private val request: WiFiControlCurtainReverseRequest
) {
    /**
     * Runs inline in the caller's coroutine without easyRequest, so any exception thrown by
     * cmdWiFiSend reaches the caller.
     */
    suspend operator fun invoke() = run {
        val jcSwitchEntity = JcSwitchEntity()
        jcSwitchEntity.deviceId = request.device.id
        jcSwitchEntity.purpose = "CONTROL"
        val controlParamBean = ControlParamBean()
        controlParamBean.controlType = "ReversingRequest"
        jcSwitchEntity.controlParam = controlParamBean
        request.repo.wifiApi.cmdWiFiSend(jcSwitchEntity)
    }
}
