package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device

/**
 * The WiFi curtain that WiFiControlCurtainReverseBlock reverses.
 */
internal class WiFiControlCurtainReverseRequest(val repo: DeviceRepo, val device: Device)
