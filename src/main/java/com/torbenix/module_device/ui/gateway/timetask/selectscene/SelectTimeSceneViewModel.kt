/*
 * Gives the scene picker for gateway timed tasks the locally stored scenes, as a flow from
 * SceneRepo.
 */
package com.torbenix.module_device.ui.gateway.timetask.selectscene

import androidx.lifecycle.ViewModel
import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.service_scene.db.entity.Scene
import kotlinx.coroutines.flow.Flow

class SelectTimeSceneViewModel : ViewModel() {

    /**
     * The current home's stored scenes.
     */
    fun getSceneList(): Flow<List<Scene>> = SceneRepo.INSTANCE.fetchLocalScenes()
}
