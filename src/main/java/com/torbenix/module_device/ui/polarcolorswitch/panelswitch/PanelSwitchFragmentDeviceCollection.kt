package com.torbenix.module_device.ui.polarcolorswitch.panelswitch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

// Observes the fragment's device and hands each update to the fragment's collector.
internal suspend fun CoroutineScope.collectDevice(fragment: PanelSwitchFragment){
    // catch sits upstream of collect, so it handles only errors from the device flow, not from the
    // collector.
    fragment.viewModel.observeDevice(fragment.mDevice.id).catch (fragment.initViewCatch()).collect(fragment.initViewCollector())
}
