/*
 * Builds a JcSwitchEntity with purpose CONTROL, control type RelayRequest and one state action,
 * then sends it through deviceApi.cmdDeviceDeal inside easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.switchActuationOpenOrCloseRequest(
    scope: CoroutineScope, deviceId:String,open: Boolean) =
    easyRequest(scope, {
        deviceApi.cmdDeviceDeal(JcSwitchEntity().apply {
            setDeviceId(deviceId)
            setPurpose("CONTROL")
            setControlParam(ControlParamBean().apply {
                setControlType("RelayRequest")
                setActions(Actions().apply {
                    // When open is true this sends CLOSE_01, and when false it sends CLOSE_00.
                    // switchRelayOpenOrCloseRequest sends OPEN for true instead.
                    setState(if(open)"CLOSE_01" else "CLOSE_00")
                })
            })
        })
    })
