/*
 * Sends a set-mode command for one device: the mode string goes into Actions.mode, then into a
 * ControlParamBean of type SetModeRequest, then into a JcSwitchEntity with purpose CONTROL, which
 * is passed to deviceApi.cmdDeviceDeal inside easyRequest.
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
suspend fun DeviceRepo.airConditioningModeDeal(device: Device, model: String) =
    coroutineScope {
        easyRequest {
            val jcSwitchEntity = JcSwitchEntity()
            jcSwitchEntity.deviceId = device.id
            jcSwitchEntity.purpose = "CONTROL"
            val controlParamBean = ControlParamBean()
            val actions = Actions()
            // The string is forwarded unchecked, and it fills mode rather than the modeState field
            // that airConditioningPartnerModeDeal uses.
            actions.mode = model
            controlParamBean.controlType = "SetModeRequest"
            controlParamBean.actions = actions
            jcSwitchEntity.controlParam = controlParamBean
            deviceApi.cmdDeviceDeal(jcSwitchEntity)
        }
    }
