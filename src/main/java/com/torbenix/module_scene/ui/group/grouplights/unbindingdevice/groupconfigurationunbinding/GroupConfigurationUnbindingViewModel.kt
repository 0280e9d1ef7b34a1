package com.torbenix.module_scene.ui.group.grouplights.unbindingdevice.groupconfigurationunbinding

import androidx.lifecycle.ViewModel

import com.torbenix.module_scene.repo.GroupRepo

import pers.dpal.common.net.BaseResponse

class GroupConfigurationUnbindingViewModel : ViewModel() {

    val groupRepo = GroupRepo.INSTANCE
    /**
     * Suspends, so it must be called from a coroutine; it returns the repository's response
     * unchanged.
     */
    suspend  fun workDeleteallDevice(deviceId:String, groupId:String,type:String): BaseResponse<Boolean> {
        return  groupRepo.addDeviceAllGroup(deviceId, groupId,type)
    }

}
