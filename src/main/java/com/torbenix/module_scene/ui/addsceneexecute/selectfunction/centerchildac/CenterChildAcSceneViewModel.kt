/*
 * Wraps DeviceRepo calls in cold flows, so no repository call runs until a caller collects the
 * flow. fetchCenterChildAcs emits the single remote response once. fetchLoaclCenterChildAc passes
 * on every list that the repository's local child-device flow emits.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunction.centerchildac

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.service_device.db.entity.Device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse

class CenterChildAcSceneViewModel : ViewModel() {
    val deviceRepo = DeviceRepo.INSTANCE

    fun fetchCenterChildAcs(deviceId: String): Flow<BaseResponse<List<Device>>> {
        return flow {
            emit(deviceRepo.fetchCenterChildAcs(deviceId))
        }
    }

    fun fetchLoaclCenterChildAc(deviceId: String): Flow<List<Device>> {
        return flow {
                emitAll(deviceRepo.fetchLocalChildDevices(deviceId))
        }
    }
}
