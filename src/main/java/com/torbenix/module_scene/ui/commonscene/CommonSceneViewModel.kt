package com.torbenix.module_scene.ui.commonscene

import androidx.lifecycle.ViewModel

import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.service_scene.db.entity.Scene

import kotlinx.coroutines.flow.first

class CommonSceneViewModel : ViewModel() {

    private val sceneRepo = SceneRepo.INSTANCE

    /** The scenes marked common (isShow 1), in their saved order. */
    suspend fun getCommonScenes(): List<Scene> = sceneRepo.commFetchCommonScene().first()

    /** Saves the dragged order; the trailing "add" tile has no id and is left out. */
    suspend fun updateSceneList(scenes: List<Scene>) =
        sceneRepo.updateSceneWithoutDeal(scenes.filter { it.id.isNotEmpty() })

    suspend fun executeScene(scene: Scene) = sceneRepo.executeScene(scene)
}
