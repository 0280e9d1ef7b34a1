/*
 * Supplies the automation list screen with the gateway, the local scenes and the automations from
 * the repositories, and passes delete and run requests on to AutoSceneRepo.
 */
package com.torbenix.module_scene.ui.autolist

import androidx.lifecycle.ViewModel

import com.torbenix.module_scene.repo.AutoSceneRepo
import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.entity.AutoScene
import com.torbenix.service_scene.db.entity.Scene

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.Resource

class AutoListViewModel : ViewModel() {

    private val sceneRepo = SceneRepo.INSTANCE
    private val autoRepo = AutoSceneRepo.INSTANCE

    /**
     * Any failure in the lookup is swallowed and reported as null.
     */
    suspend fun getGateway(): Gateway? = runCatching { sceneRepo.getGateway() }.getOrNull()

    /**
     * Takes only the first value of the local scene flow, so the result is a snapshot rather than
     * a live list.
     */
    suspend fun getLocalScenes(): Resource.Success<List<Scene>> = Resource.Success(sceneRepo.fetchLocalScenes().first())

    /** Refreshes the home's automations from the server, then follows the local list. */
    fun fetchAutoScenes(): Flow<List<AutoScene>> = flow {
        // A failed server refresh is ignored, so the local list is still emitted, possibly stale.
        runCatching { autoRepo.fetchAutoScenes() }
        autoRepo.fetchLocalAutoScenes().collect { emit(it) }
    }

    suspend fun deleteAuto(autoScene: AutoScene) = autoRepo.deleteAuto(autoScene)

    /** An automation on the gateway is triggered there; a remote one by the server. */
    fun executeAuto(autoScene: AutoScene) = flow {
        emit(if (autoScene.automateType == 0) autoRepo.executeAuto(autoScene) else autoRepo.executeRemoteAuto(autoScene))
    }
}
