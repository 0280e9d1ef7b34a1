package com.torbenix.service_scene.service

import com.alibaba.android.arouter.facade.template.IProvider
import com.torbenix.service_scene.db.entity.Scene

/**
 * Scene data and execution for other modules, looked up through ARouter (path SCENE_SERVICE).
 */
interface SceneService : IProvider {
    suspend fun fetchLocalScene(sceneId: String): Scene?
    suspend fun findScene(name: String): Scene?
    suspend fun executeScene(scene: Scene)
}
