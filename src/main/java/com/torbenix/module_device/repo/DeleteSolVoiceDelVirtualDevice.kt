package com.torbenix.module_device.repo

/**
 * The voice virtual-device record that DeleteSolVoiceDelVirtualDeviceBlock deletes.
 */
class DeleteSolVoiceDelVirtualDevice(val repo: DeviceRepo, val id: String)
