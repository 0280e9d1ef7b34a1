package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device

/**
 * The curtain, gateway and percentage that ControlCurtainPercentSend sends.
 */
internal class ControlCurtainPercentRequest(val repo: DeviceRepo, val device: Device, val gatewayMac: String, val value: String)
