package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner

import kotlinx.coroutines.CoroutineScope

/** Follows the voice panel's stored AC state and shows it on [fragment]. */
internal class InitDataBlock(private val fragment: VoiceAirConditionerFragment) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.collectDevice()
    }
}
