/*
 * Sends a "GeneralSet" control command that puts the given time on one device, nesting Actions in
 * ControlParamBean in JcSwitchEntity and posting it through deviceApi.cmdDeviceDeal inside
 * easyRequest.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

/**
 * 设置卡片通电延时设置
 */
internal suspend fun DeviceRepo.setCardPowerOnDelaySettingRequest(
    scope: CoroutineScope,
    deviceId: String,
    time: Int
): BaseResponse<String> =
    scope.easyRequest {
        val controlParam = ControlParamBean()
        controlParam.controlType = "GeneralSet"
        val actions = Actions()
        // time is passed through unchanged, with no range or unit check here.
        actions.time = time
        controlParam.actions = actions
        val entity = JcSwitchEntity()
        entity.deviceId = deviceId
        entity.purpose = "CONTROL"
        entity.controlParam = controlParam

        deviceApi.cmdDeviceDeal(entity)
    }
