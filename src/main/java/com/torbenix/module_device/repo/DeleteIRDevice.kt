package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device

/**
 * The IR device that DeleteIRDeviceBlock deletes.
 */
class DeleteIRDevice(val repo: DeviceRepo, val device: Device)
