/*
 * Sends a relay command as a JcSwitchEntity with purpose CONTROL and control type RelayRequest
 * through deviceApi.cmdDeviceDeal, wrapped in easyRequest on the given scope.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.switchRelayOpenOrCloseRequest(
    scope: CoroutineScope, deviceId:String,open: Boolean) =
    easyRequest(scope, {
        deviceApi.cmdDeviceDeal(JcSwitchEntity().apply {
            setDeviceId(deviceId)
            setPurpose("CONTROL")
            setControlParam(ControlParamBean().apply {
                setControlType("RelayRequest")
                setActions(Actions().apply {
                    // When open is true this sends OPEN, and when false it sends CLOSE_00.
                    // switchActuationOpenOrCloseRequest differs only in sending CLOSE_01 for true.
                    setState(if(open)"OPEN" else "CLOSE_00")
                })
            })
        })
    })
