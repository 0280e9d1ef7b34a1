/*
 * Exposes one cold flow that renames a group through GroupRepo: when collected, it first updates
 * the name by group id, then emits modifygroupnetwork's response.
 */
package com.torbenix.module_scene.ui.group.groupedit

import androidx.lifecycle.ViewModel
import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class GroupEditViewModel : ViewModel() {

    val groupRepo = GroupRepo.INSTANCE

    fun updateScene(group : Group, name : String): Flow<BaseResponse<Group>> = flow {
        groupRepo.updateGroupnameScenes(name,group.id)
        emit(groupRepo.modifygroupnetwork(group, name))


    }

}
