/*
 * Supplies the group list screen through the shared GroupRepo: a stream of locally stored groups,
 * deletion, a cloud refresh followed by a local read, and the current home's gateway from the
 * device service.
 */
package com.torbenix.module_scene.ui.group.grouplist

import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_scene.db.entity.Group

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class GroupListViewModel : ViewModel() {
    val groupRepo = GroupRepo.INSTANCE

    fun fetchLocalGroupScenes() = flow<List<Group>> {
        groupRepo.fetchLocalGroupScenes().collect {
            emit(it)
        }
    }

    /**
     * This is a cold flow, so the delete request runs only when the flow is collected, and again
     * on each collection.
     */
    fun deleteGroupScene(groupScene: Group): Flow<BaseResponse<Boolean>> {
        return flow<BaseResponse<Boolean>> {
            emit(groupRepo.deleteGroup(groupScene))
        }
    }

    /** The home's groups: fetched from the cloud into Room, then read from Room. */
    suspend fun getGroupScenes(): List<Group> {
        groupRepo.fetchGroups()
        // Runs after fetchGroups returns. first() takes one snapshot of the local stream and then
        // stops collecting.
        return groupRepo.fetchLocalGroupScenes().first()
    }

    suspend fun getGateway(): Gateway? {
        val navigation = ARouter.getInstance().navigation(DeviceService::class.java)
        val id = SPUtil.getString("home_id")
        return navigation.fetchHomeGateway(id)
    }

}
