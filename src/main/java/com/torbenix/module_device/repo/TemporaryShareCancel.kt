/*
 * Builds a CONTROL command for one device with controlType CancelOneTimePassword and an empty
 * Actions. It then sends the command through repo.deviceApi.cmdDeviceDeal inside easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

internal suspend fun CoroutineScope.temporaryShareCancel(repo: DeviceRepo, device: Device) =
    easyRequest(this){
        JcSwitchEntity().apply {
            deviceId = device.id
            purpose = "CONTROL"
            controlParam = ControlParamBean().apply {
                // No action fields are set, so only controlType distinguishes this command.
                actions = Actions()
                controlType = "CancelOneTimePassword"

            }


        }.let {
            // The built entity goes straight to the API, and easyRequest receives the call's
            // result.
            repo.deviceApi.cmdDeviceDeal(it)

        }
    }
