package com.torbenix.module_device.ui.device.newdevice

import com.torbenix.service_device.db.entity.Device

import kotlinx.coroutines.flow.FlowCollector

// Errors from the local device query are ignored.
internal suspend fun fetchLocalDevicesErrorHandler4(
    collector: FlowCollector<List<Device>>,
    throwable: Throwable,
) {
}
