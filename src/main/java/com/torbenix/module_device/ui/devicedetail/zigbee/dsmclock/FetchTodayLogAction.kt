package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

/**
 * Loads the lock's log of today into the fragment's list (TodayLogCollector).
 */
class FetchTodayLogAction(private val fragment: DsmSmartClockFragment) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.viewModel.fetchDeviceTodayLog(fragment.mDevice).catch { }.collect(TodayLogCollector(fragment))
    }
}
