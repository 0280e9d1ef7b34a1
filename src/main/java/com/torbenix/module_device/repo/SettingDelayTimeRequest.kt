package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device

/**
 * Sends the delay time of a dual colour-temperature lamp (settingDelayTimeDeal).
 */
class SettingDelayTimeRequest(
    private val repo: DeviceRepo,
    private val gatewayMac: String,
    private val device: Device,
    private val delayTime: Int
) {
    suspend operator fun invoke() = settingDelayTimeDeal(repo, device, gatewayMac, delayTime)
}
