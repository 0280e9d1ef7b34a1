/*
 * Wraps the repository reset call in a cold Flow for the fragment.
 */
package com.torbenix.module_device.ui.deviceinfo.lightspeedvoice

import com.torbenix.module_device.ui.deviceinfo.DeviceInfoViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class LightSpeedVoiceControlInfoViewModel : DeviceInfoViewModel() {
    /**
     * The request runs only on collection and emits one BaseResponse.
     */
    suspend fun delVoiceReset(voiceId: String): Flow<BaseResponse<String>> = flow { emit(deviceRepo.delVoiceReset(voiceId)) }
}
