package com.torbenix.module_device.entity

/**
 * Answer of the device-log count query (no caller reads its fields).
 */
class DeviceLogCount
