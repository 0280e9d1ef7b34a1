/*
 * Collects the open-device flow into OpenSwitchCollector, suspending until that flow completes.
 */
package com.torbenix.kshome.ui.commonlyused

suspend fun CommonlyUsedFragment.collectOpenSwitch() = viewModel.fetchOpenDevices().collect(OpenSwitchCollector(this))
