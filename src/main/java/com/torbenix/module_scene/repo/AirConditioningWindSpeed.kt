/*
 * Builds a fan-speed command for one device and sends it through repo.sceneApi.cmdDeviceDeal
 * inside easyRequest, so the call's result is whatever easyRequest returns for that request.
 */
package com.torbenix.module_scene.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun CoroutineScope.airConditioningWindSpeed(repo:SceneRepo, device: Device, model: String) =
    easyRequest {
        repo.sceneApi.cmdDeviceDeal(JcSwitchEntity().apply {
            deviceId = device.id
            purpose = "GET"
            controlParam = ControlParamBean().also {
                it.controlType = "SetFanSpeedRequest"
                it.actions = Actions().apply {
                    // The model argument is copied into fanSpeed as given, with no conversion or
                    // check of its value.
                    fanSpeed = model
                }
            }
        })
    }
