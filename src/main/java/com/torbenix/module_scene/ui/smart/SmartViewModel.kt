/*
 * Exposes the repositories' scene, automation, group and gateway data as flows for SmartFragment.
 * The group and automation flows re-emit the repository's local flow, and the automation flow
 * first awaits a refresh.
 */
package com.torbenix.module_scene.ui.smart

import androidx.lifecycle.ViewModel

import com.torbenix.module_scene.repo.AutoSceneRepo
import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.entity.AutoScene
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.Scene

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

class SmartViewModel : ViewModel() {

    val sceneRepo = SceneRepo.INSTANCE
    private val autoRepo = AutoSceneRepo.INSTANCE
    val groupRepo = GroupRepo.INSTANCE

    fun fetchLocalGroupScenes(): Flow<List<Group>> {
        return flow {
            groupRepo.fetchLocalGroupScenes().collect {
                emit(it)
            }
        }
    }

    /**
     * The flow is cold, so each collection calls the repository again, and every getFetchGateway
     * run gets a new read.
     */
    suspend fun getGateway(): Flow<Gateway> =
        flow {
            emit(sceneRepo.getGateway())
        }

    fun fetchLocalScenes(): Flow<List<Scene>> = sceneRepo.fetchLocalScenes()


    /**
     * If the refresh throws, the flow fails before it emits any local list.
     */
    fun fetchAutoScenes(): Flow<List<AutoScene>> =
        flow {
            // Refresh the automations before emitting the local ones
            autoRepo.fetchAutoScenes()
            autoRepo.fetchLocalAutoScenes().collect {
                emit(it)
            }
        }
}
