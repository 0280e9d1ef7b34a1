package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device

/**
 * The low-power curtain and percentage that ControlCurtaine0FAA0E02PercentSend sends.
 */
internal class ControlCurtaine0FAA0E02PercentRequest(val repo: DeviceRepo, val device: Device, val value: Int)
