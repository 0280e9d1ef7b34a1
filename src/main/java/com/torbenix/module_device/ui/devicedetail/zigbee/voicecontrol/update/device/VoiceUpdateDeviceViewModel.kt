/*
 * Wraps DeviceRepo's delete call in a cold Flow. The request runs only when the activity collects
 * it, and each new collection sends it again.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.update.device

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.repo.DeviceRepo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class VoiceUpdateDeviceViewModel: ViewModel() {

    val deviceRepo = DeviceRepo.INSTANCE

    fun deleteSolVoiceDelVirtualDevice(id:String): Flow<BaseResponse<String>> = flow {
        emit(deviceRepo.deleteSolVoiceDelVirtualDevice(id))
    }

}
