/*
 * Extends UpdateCurtainControlViewModel, keeping its deviceRepo and linkage calls, with a single
 * lookup of a device in the local store.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateswitchcontrol

import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updatecurtaincontrol.UpdateCurtainControlViewModel
import com.torbenix.service_device.db.entity.Device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The linkage editors of lamps: also look up the linked lamp. */
open class UpdateSwitchControlViewModel : UpdateCurtainControlViewModel() {
    /**
     * Cold flow: each collection reads the stored device once and emits it. Later changes to the
     * row are not followed.
     */
    fun getFeathDeviceName(deviceId: String): Flow<Device> = flow {
        emit(deviceRepo.fetchLocalDeviceNotFlow(deviceId))
    }
}
