/*
 * Builds a power on or off command for one air conditioner device and sends it through
 * deviceApi.cmdDeviceDeal inside easyRequest, all within a coroutineScope, so the function returns
 * only after the request block completes.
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
suspend fun DeviceRepo.airConditionerSwitchDeal(device: Device, switch: Boolean) =
    coroutineScope {
        easyRequest {
            val jcSwitchEntity = JcSwitchEntity()
            jcSwitchEntity.deviceId = device.id
            jcSwitchEntity.purpose = "CONTROL"
            val controlParamBean = ControlParamBean()
            // The Boolean picks one of two control types, so switch=true sends TurnOnRequest and
            // false sends TurnOffRequest; actions is left unset here.
            if (switch) { controlParamBean.controlType = "TurnOnRequest" }
            else { controlParamBean.controlType = "TurnOffRequest" }
            jcSwitchEntity.controlParam = controlParamBean
            deviceApi.cmdDeviceDeal(jcSwitchEntity)
        }
    }
