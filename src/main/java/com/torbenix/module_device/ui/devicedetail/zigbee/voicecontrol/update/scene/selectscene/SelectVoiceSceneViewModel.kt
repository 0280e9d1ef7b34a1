/*
 * Exposes the repository's local ordinary scenes for the current home as a flow, which
 * SelectVoiceSceneActivity collects.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.update.scene.selectscene

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.service_scene.db.entity.Scene

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

import pers.dpal.common.util.SPUtil

class SelectVoiceSceneViewModel : ViewModel() {
    val repo = DeviceRepo.INSTANCE

    fun fetchLocalOrdinaryScenes(): Flow<List<Scene>> {
        return flow {
            // Because this is read inside the flow builder, home_id is fetched on each collection
            // rather than when the method is called.
            val homeId = SPUtil.getString("home_id")
            emitAll(repo.fetchLocalOrdinaryScenes(homeId))
        }
    }
}
