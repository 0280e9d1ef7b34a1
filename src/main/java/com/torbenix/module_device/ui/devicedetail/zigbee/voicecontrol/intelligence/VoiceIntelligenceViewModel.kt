/*
 * Turns the two inherited deviceRepo calls into flows that emit one response per collection.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.intelligence

import com.torbenix.module_device.entity.VoiceVirtual
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse

class VoiceIntelligenceViewModel : DeviceDetailViewModel() {
    fun getSolVoiceVirtualDevice(voiceId: String): Flow<BaseResponse<List<VoiceVirtual>>> = flow {
        emit(deviceRepo.getSolVoiceVirtualDevice(voiceId))
    }

    /**
     * Any exception from the repository call reaches the collector, because this flow does not
     * catch it.
     */
    fun deleteSolVoiceDelVirtualDevice(id: String): Flow<BaseResponse<String>> = flow {
        emit(deviceRepo.deleteSolVoiceDelVirtualDevice(id))
    }
}
