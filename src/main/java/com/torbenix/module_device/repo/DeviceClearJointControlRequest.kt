/*
 * Forwards a Zigbee MAC to the device API's joint-control clearing call.
 */
package com.torbenix.module_device.repo

internal suspend fun DeviceRepo.deviceClearJointControlRequest(zigbeeMac: String) =
    deviceApi.deviceClearJointControl( zigbeeMac)
