/*
 * Sends one control command to a device: builds a JcSwitchEntity for the device with purpose
 * CONTROL, takes the caller's value as its control type, and posts it through
 * repo.deviceApi.cmdDeviceDeal inside easyRequest on the given scope.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

internal class SwitchStatus0FAA0E02CurtainRequest(
    private val repo: DeviceRepo,
    private val device: Device,
    private val value: String
) {
    suspend fun execute(scope: CoroutineScope) = scope.easyRequest {
        val cmdDeviceDeal = JcSwitchEntity()
        cmdDeviceDeal.deviceId = device.id
        cmdDeviceDeal.purpose = "CONTROL"
        val params = ControlParamBean()
        // The value is passed on unchanged and is not checked here.
        params.controlType = value
        cmdDeviceDeal.controlParam = params
        repo.deviceApi.cmdDeviceDeal(cmdDeviceDeal)
    }

}
