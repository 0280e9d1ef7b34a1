/*
 * Sends a set-mode command for one device through deviceApi.cmdDeviceDeal inside easyRequest,
 * using the same SetModeRequest control type and CONTROL purpose as airConditioningModeDeal.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

/**
 * 设置模式模式
 */
suspend fun DeviceRepo.airConditioningPartnerModeDeal(device: Device, model: String) =
    coroutineScope {
        easyRequest {
            val jcSwitchEntity = JcSwitchEntity()
            jcSwitchEntity.deviceId = device.id
            jcSwitchEntity.purpose = "CONTROL"
            val controlParamBean = ControlParamBean()
            val actions = Actions()
            // Unlike airConditioningModeDeal, the mode is stored in modeState, not mode, so the
            // two functions build different payloads for the same control type.
            actions.modeState = model
            controlParamBean.controlType = "SetModeRequest"
            controlParamBean.actions = actions
            jcSwitchEntity.controlParam = controlParamBean
            deviceApi.cmdDeviceDeal(jcSwitchEntity)
        }
    }
