package com.torbenix.module_oblatix.ui.alarmsound

import kotlinx.coroutines.CoroutineScope

/**
 * The save tap of the alarm-sound screen: sets the chosen sound on the camera.
 */
internal class AlarmSoundClickBlock(private val listener: AlarmSoundClickListener) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listener.activity.saveAlarmSound()
    }
}
