package com.torbenix.module_scene.ui.group.groupdetail

import androidx.lifecycle.ViewModel
import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class GroupAddViewModel : ViewModel() {

    val groupRepo = GroupRepo.INSTANCE

    fun addGroupScene(name: String, type: String): Flow<BaseResponse<Group>> = flow {
        val response = groupRepo.addGroup(name, type)
        // The group list reads Room, so a new group is fetched back into it before the screen closes.
        if (response.success) groupRepo.fetchGroups()
        emit(response)
    }
}
