package com.torbenix.module_scene.ui.group.grouplights.unbindingdevice

import com.torbenix.service_device.db.entity.Device

import kotlinx.coroutines.flow.FlowCollector

// Errors of the lamp device flow are ignored
internal suspend fun FlowCollector<List<Device>>.onDevicesError(cause: Throwable) {

}
