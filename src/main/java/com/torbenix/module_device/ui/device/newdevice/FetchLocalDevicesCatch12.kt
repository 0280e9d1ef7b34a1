package com.torbenix.module_device.ui.device.newdevice

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.FlowCollector

// Errors from the local device flow are ignored.
suspend fun FlowCollector<List<Device>>.fetchLocalDevicesCatch12(cause: Throwable) {
}
