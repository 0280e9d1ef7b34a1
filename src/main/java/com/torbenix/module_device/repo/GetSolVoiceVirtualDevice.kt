/*
 * Fetches virtual device data for a voice id from the device API, wrapped in easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.net.DeviceApiService
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun CoroutineScope.getSolVoiceVirtualDevice(deviceApi: DeviceApiService, voiceId:String) =
    easyRequest { deviceApi.solVoiceVirtualDevice(voiceId) }
