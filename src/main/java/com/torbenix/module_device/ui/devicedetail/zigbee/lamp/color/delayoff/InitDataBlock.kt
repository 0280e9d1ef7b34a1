package com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.delayoff

import kotlinx.coroutines.CoroutineScope

/** Follows the lamp in Room; each state report goes to [DelayOffDeviceCollector]. */
class InitDataBlock(val fragment: DelayOffLampFragment) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.viewModel.observeDevice(fragment.mDevice.id).collect(DelayOffDeviceCollector(this))
    }
}
