package com.torbenix.module_device.entity

/**
 * Body of a WiFi device's modify request.
 */
data class WiFiDeviceEntity(val id: String, val name: String?, val roomId: String?, val imgUrl: String?)
