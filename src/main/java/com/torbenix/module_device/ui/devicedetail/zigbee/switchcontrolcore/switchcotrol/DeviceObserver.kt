/*
 * Collects the device flow for the fragment's device id; catch keeps upstream errors from reaching
 * the caller.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.switchcontrolcore.switchcotrol

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

class DeviceObserver(private val fragment: SwitchControlCoreSwitchFragment) {
    suspend fun observe() {
        fragment.viewModel
            .observeDevice(fragment.mDevice.id)
            .catch { }
            .collect { }
    }
}
