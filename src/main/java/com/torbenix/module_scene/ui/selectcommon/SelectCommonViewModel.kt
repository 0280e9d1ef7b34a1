package com.torbenix.module_scene.ui.selectcommon

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.service_scene.db.entity.Scene

import kotlinx.coroutines.launch

import pers.dpal.common.util.ToastUtils

class SelectCommonViewModel : ViewModel() {

    private val sceneRepo = SceneRepo.INSTANCE

    /** Refreshes the home's scenes from the server into the local store. */
    suspend fun loadScenes(activity: SelectCommonActivity) {
        val response = sceneRepo.fetchScenes()
        if (!response.success) ToastUtils.showToast(response.msg)
    }

    /** Shows the local scenes, again whenever they change. */
    suspend fun observeScenes(activity: SelectCommonActivity) {
        sceneRepo.fetchLocalScenes().collect {
            if (it.isEmpty()) activity.showEmpty() else activity.showScene(it)
        }
    }

    fun addCommonScene(scene: Scene) = setCommon(scene)

    fun removeCommonScene(scene: Scene) = setCommon(scene)

    // The scene already carries its new isShow flag.
    private fun setCommon(scene: Scene) {
        viewModelScope.launch {
            val response = runCatching { sceneRepo.setCommonScenes(scene) }.getOrNull()
            if (response?.success != true) ToastUtils.showToast(response?.msg ?: "设置失败")
        }
    }
}
