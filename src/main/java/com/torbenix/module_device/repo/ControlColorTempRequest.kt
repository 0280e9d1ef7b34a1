package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device

/**
 * The lamp and gateway that ControlColorTempSend sends the colour temperature to.
 */
internal class ControlColorTempRequest(val repo: DeviceRepo, val gatewayMac: String, val device: Device)
