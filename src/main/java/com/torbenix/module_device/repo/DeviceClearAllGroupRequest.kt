/*
 * Asks the device API to clear all groups of one device.
 */
package com.torbenix.module_device.repo

internal suspend fun DeviceRepo.deviceClearAllGroupRequest(deviceId: String) =
    deviceApi.deviceClearAllGroup( deviceId)
