/*
 * Builds the same on/off command as airConditionerSwitchDeal for a device, wraps it in a
 * JcSwitchEntity with purpose CONTROL, and sends it through deviceApi.cmdDeviceDeal inside
 * easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

/**
 * 开关
 */
suspend fun DeviceRepo.airConditioningPartnerSwitchDeal(device: Device, switch: Boolean) =
    coroutineScope {
        easyRequest {
            val jcSwitchEntity = JcSwitchEntity()
            jcSwitchEntity.deviceId = device.id
            jcSwitchEntity.purpose = "CONTROL"
            val controlParamBean = ControlParamBean()
            // switch=true yields TurnOnRequest and false yields TurnOffRequest; no actions are set
            // on the control parameters.
            if (switch) { controlParamBean.controlType = "TurnOnRequest" }
            else { controlParamBean.controlType = "TurnOffRequest" }
            jcSwitchEntity.controlParam = controlParamBean
            deviceApi.cmdDeviceDeal(jcSwitchEntity)
        }
    }
