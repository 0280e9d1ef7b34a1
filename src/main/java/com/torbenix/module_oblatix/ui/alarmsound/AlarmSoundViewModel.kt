/*
 * Exposes a single call that sets a camera's alarm sound type through the repository in
 * OblatixRepo.INSTANCE. The call is wrapped in a cold flow that runs on Dispatchers.IO only when
 * collected and emits the repository's one response.
 */
package com.torbenix.module_oblatix.ui.alarmsound

import androidx.lifecycle.ViewModel

import com.torbenix.module_oblatix.net.EzBaseResponse
import com.torbenix.module_oblatix.repo.OblatixRepo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class AlarmSoundViewModel : ViewModel() {

    private val oblatixRepo = OblatixRepo.INSTANCE

    fun setCameraAlarmSoundState(
        token: String,
        serial: String,
        soundType: Int
    ): Flow<EzBaseResponse<*>> {
        return flow {
            emit(oblatixRepo.setCameraAlarmSoundState(token, serial, soundType))
        }.flowOn(Dispatchers.IO)
    }

}
