package com.torbenix.module_device.ui.devicedetail.zigbee.centerac

import kotlinx.coroutines.CoroutineScope

/** Loads the central AC's child units from the cloud into the local list the fragment shows. */
class CenterAcFragmentChildAcsRefresh(val fragment: CenterAcFragment) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.viewModel.refreshCenterChildAcs(fragment.mDevice.id)
    }
}
