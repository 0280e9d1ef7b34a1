/*
 * Exposes a Group read from GroupRepo, looked up by id, as a Flow.
 */
package com.torbenix.module_scene.ui.group.grouplights

import androidx.lifecycle.ViewModel
import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class GroupdetailsViewModel  : ViewModel() {

    val groupRepo = GroupRepo.INSTANCE


    /**
     * Cold: GroupRepo is queried only once collected, and again on each collection.
     */
    fun getLocalGroupName(group: Group):Flow<Group> = flow<Group> {
        emitAll(groupRepo.getlocalGroupName(group.id))
    }

}
