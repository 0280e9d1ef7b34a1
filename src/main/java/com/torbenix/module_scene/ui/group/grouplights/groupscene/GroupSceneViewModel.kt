/*
 * Gives GroupSceneFragment two repository operations through the shared GroupRepo. One is a cold
 * flow that re-emits the group's locally stored data. The other is a suspend call that sends a
 * brightness and colour-temperature pair to the group.
 */
package com.torbenix.module_scene.ui.group.grouplights.groupscene

import androidx.lifecycle.ViewModel

import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_scene.db.entity.Group

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse

class GroupSceneViewModel : ViewModel() {
    private val groupRepo = GroupRepo.INSTANCE

    fun getGroupRepo(): GroupRepo {
        return groupRepo
    }

    fun getLocalGroupName(group: Group): Flow<Group> {
        return flow {
            // Only group.id is used for the lookup. Each value from the repository flow is passed
            // straight to this flow's collector, and nothing runs until the flow is collected.
            getGroupRepo().getlocalGroupName(group.id).collect(this)
        }
    }

    suspend fun groupTemperatureSetting(
        group: Group,
        brightness: Int,
        colorTemperature: Int
    ): BaseResponse<Boolean> {
        // Values are forwarded without range checks, and the repository's BaseResponse is returned
        // unchanged.
        return groupRepo.controlGroupBrightnessColorTemp(
            group,
            brightness,
            colorTemperature
        )
    }

}
