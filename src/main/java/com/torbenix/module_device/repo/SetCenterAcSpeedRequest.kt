/*
 * Sets a central air conditioner's fan speed. It translates a two-character speed code into a
 * windRankState name, wraps it with acAddress in a JcSwitchEntity for zhudeviceId, and posts it
 * through cmdDeviceDeal inside easyRequest.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

/**
 * 设置中央空调风速
 */
internal suspend fun DeviceRepo.setCenterAcSpeedRequest(
    scope: CoroutineScope,
    zhudeviceId: String,
    acAddress: String,
    speed: String
): BaseResponse<String> =
    scope.easyRequest {
        val jcBean = JcSwitchEntity()
        jcBean.deviceId = zhudeviceId
        jcBean.purpose = "CONTROL"
        val controlParam = ControlParamBean()
        val actions = Actions()
        // acAddress picks the unit behind the device given by zhudeviceId.
        actions.acAddress = acAddress

        // For example, "04" gives LOW; codes other than 01, 02 or 04 leave windRankState unset,
        // but SetFanSpeedRequest is still sent.
        if (speed == "01") {
            actions.windRankState = "HIGH"
        } else if (speed == "02") {
            actions.windRankState = "MID"
        } else if (speed == "04") {
            actions.windRankState = "LOW"
        }
        controlParam.controlType = "SetFanSpeedRequest"
        controlParam.actions = actions
        jcBean.controlParam = controlParam

        deviceApi.cmdDeviceDeal(jcBean)
    }
