/*
 * Suspend helpers that each take the DeviceRepo whose wifiApi, deviceApi and deviceDao they use.
 * The three modify tasks call the server first and change local data only when the response
 * reports success. The WiFi task inserts the returned device into deviceDao, the gateway task
 * hands the returned gateway to GatewayRepo, and the action task writes the actions string
 * locally. The save and update tasks go straight to deviceDao with no network call. Each modify
 * task returns the server response itself through apply.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.WiFiDeviceEntity
import com.torbenix.service_device.db.entity.Device

/**
 * The work DeviceRepo runs on Dispatchers.IO for modifying and saving devices.
 */
internal suspend fun modifyWiFiDeviceTask(repo: DeviceRepo, device: Device) =
    repo.wifiApi.modifyWiFiDevice(WiFiDeviceEntity(device.id, device.name, device.roomId, device.imgUrl)).apply {
        if (success) dataObject?.let { repo.deviceDao.insert(it) }
    }

internal suspend fun modifyGatwayDeviceTask(repo: DeviceRepo, device: Device) =
    repo.deviceApi.modifyGateway(device.id, device.imgUrl ?: "", "", device.name ?: "").apply {
        if (success) dataObject?.let { GatewayRepo.INSTANCE.updateGateway(it) }
    }

internal suspend fun modifyDeviceActionTask(repo: DeviceRepo, device: Device) =
    repo.deviceApi.modifyDeviceAction(device.id, device.actions ?: "").apply {
        if (success) repo.deviceDao.updateByDeviceId(device.id, device.actions ?: "")
    }

internal suspend fun saveDeviceTask(repo: DeviceRepo, devices: Array<out Device>) = repo.deviceDao.insert(*devices)

internal suspend fun saveACDeviceTask(repo: DeviceRepo, devices: Array<out Device>) = repo.deviceDao.insert(*devices)

internal suspend fun savePushDeviceTask(repo: DeviceRepo, devices: Array<out Device>) = repo.deviceDao.insert(*devices)

internal suspend fun updateByDeviceIdTask(repo: DeviceRepo, deviceId: String, actions: String) =
    repo.deviceDao.updateByDeviceId(deviceId, actions)

internal suspend fun updateByswitchStateTask(repo: DeviceRepo, deviceId: String, switchState: String) =
    repo.deviceDao.updateBySwitchState(deviceId, switchState)

internal suspend fun updateLocalPropertyTask(repo: DeviceRepo, deviceId: String, property: String) =
    repo.deviceDao.updateLocalProperty(deviceId, property)
