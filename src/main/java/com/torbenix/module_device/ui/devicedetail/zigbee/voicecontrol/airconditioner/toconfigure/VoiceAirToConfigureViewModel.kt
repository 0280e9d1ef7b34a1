/*
 * Passes two DeviceRepo lookups through to the activity: a suspend call that returns the device's
 * timed-task list, and a flow that wraps the voice virtual-device lookup.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner.toconfigure

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.entity.VoiceVirtual
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.TimedTaskReqDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class VoiceAirToConfigureViewModel : ViewModel() {

    val deviceRepo = DeviceRepo.INSTANCE

    suspend fun getInfraredDevice(device: Device): BaseResponse<List<TimedTaskReqDTO>> {
        return deviceRepo.getInfraredDevice(device)
    }

    /**
     * A cold flow: each collection calls the repository again and emits exactly one response.
     */
    fun getSolVoiceVirtualDevice(voiceId:String):Flow<BaseResponse<List<VoiceVirtual>>> = flow{
        emit(deviceRepo.getSolVoiceVirtualDevice(voiceId))
    }

}
