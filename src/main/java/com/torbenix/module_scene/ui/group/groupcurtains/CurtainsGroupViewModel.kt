/*
 * Gives the curtain group screen a flow of its group's local record, and sends the group's open,
 * close or pause command through GroupRepo.
 */
package com.torbenix.module_scene.ui.group.groupcurtains

import androidx.lifecycle.ViewModel

import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_scene.db.entity.Group

import kotlinx.coroutines.flow.Flow

import pers.dpal.common.net.BaseResponse

class CurtainsGroupViewModel : ViewModel() {
    private val groupRepo = GroupRepo.INSTANCE

    /**
     * The lookup uses only the group's id.
     */
    fun getLocalGroupName(group: Group): Flow<Group> = groupRepo.getlocalGroupName(group.id)

    /** "1" opens, "2" closes, anything else pauses the group's curtains. */
    suspend fun control(group: Group, open: String): BaseResponse<String> = groupRepo.groupRelayOpenOrClose(group.id, open)
}
