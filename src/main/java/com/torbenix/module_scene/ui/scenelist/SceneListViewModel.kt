package com.torbenix.module_scene.ui.scenelist

import android.util.Log
import androidx.lifecycle.ViewModel

import com.torbenix.module_scene.repo.AutoSceneRepo
import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.entity.AutoScene
import com.torbenix.service_scene.db.entity.Scene

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.Resource

class SceneListViewModel : ViewModel() {

    private val sceneRepo = SceneRepo.INSTANCE
    private val autoRepo = AutoSceneRepo.INSTANCE

    fun getLocalScenes(): Flow<List<Scene>?> = sceneRepo.fetchLocalScenes()

    suspend fun getGateway(): Gateway? = runCatching { sceneRepo.getGateway() }.getOrNull()

    /** The home's automations, at most [max] of them. */
    fun getAutoScenes(max: Int): Flow<List<AutoScene>?> = flow {
        autoRepo.fetchLocalAutoScenes().collect { emit(it.take(max)) }
    }

    /** Emits Success once the server and the local store no longer have the scene; a failure is shown as a toast. */
    fun deleteScene(scene: Scene): Flow<Resource<Boolean>> = flow {
        val response = sceneRepo.deleteScene(scene)
        if (response.success) emit(Resource.Success(true))
        else pers.dpal.common.util.ToastUtils.showToast(response.msg)
    }

    /** Asks the gateway to run the scene; emits the server's answer. */
    fun executeScene(scene: Scene): Flow<String?> = flow {
        val response = sceneRepo.executeScene(scene)
        if (!response.success) throw IllegalStateException(response.msg)
        emit(response.dataObject)
    }

    /** The user's operation log line: module, operation and what was done. */
    fun LOGUtils(module: Int, operation: Int, des: String) {
        Log.d("SceneLog", "$module/$operation $des")
    }
}
