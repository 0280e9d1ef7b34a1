/*
 * Gives the UI access to group repository calls. workAddallDevice is a suspend function that
 * passes deviceId, groupId and type unchanged to GroupRepo.addDeviceAllGroup and returns its
 * BaseResponse, so callers must run it from a coroutine.
 */
package com.torbenix.module_scene.ui.group.grouplights.bindingdevice.configurationgroup

import androidx.lifecycle.ViewModel

import com.torbenix.module_scene.net.SceneApiService
import com.torbenix.module_scene.net.SceneRetrofitClient
import com.torbenix.module_scene.repo.GroupRepo

import pers.dpal.common.net.BaseResponse

class ConfigurationGroupViewModel : ViewModel() {
    val groupRepo = GroupRepo.INSTANCE
    private val sceneApi: SceneApiService = SceneRetrofitClient.apiService

    suspend fun workAddallDevice(deviceId : String,groupId : String,type : String): BaseResponse<Boolean> {
        return groupRepo.addDeviceAllGroup(deviceId,groupId,type)
    }

}
