/*
 * Sends a set-temperature command for one device. The target value is placed in
 * Actions.temperature and attached to a ControlParamBean of type SetTemperatureRequest. The
 * JcSwitchEntity carrying it is then handed to deviceApi.cmdDeviceDeal inside easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

/**
 * 加减
 */
suspend fun DeviceRepo.airConditioningPartnerAdditionAndSubtractionDeal(device: Device, targetTemperature: String) =
    coroutineScope {
        easyRequest {
            val jcSwitchEntity = JcSwitchEntity()
            jcSwitchEntity.deviceId = device.id
            jcSwitchEntity.purpose = "CONTROL"
            val controlParamBean = ControlParamBean()
            val actions = Actions()
            // The temperature stays a String and is passed on unchanged, so the caller must
            // already have added or subtracted to get the target value.
            actions.temperature = targetTemperature
            controlParamBean.controlType = "SetTemperatureRequest"
            controlParamBean.actions = actions
            jcSwitchEntity.controlParam = controlParamBean
            deviceApi.cmdDeviceDeal(jcSwitchEntity)
        }
    }
