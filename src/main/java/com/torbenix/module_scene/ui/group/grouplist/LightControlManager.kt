/*
 * Deletes a group through three public entry points that all share one path. GroupRepo first
 * deletes it in the cloud, and only a successful response removes the stored row on the IO
 * dispatcher. On failure the local group is kept and the response goes back to the caller
 * unchanged.
 */
package com.torbenix.module_scene.ui.group.grouplist

import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.net.BaseResponse

/** Deletes a group of each kind in the cloud (group/del/group), then its stored row. */
object LightControlManager {

    private val groupRepo = GroupRepo.INSTANCE

    suspend fun deleteLightGroup(group: Group) = deleteGroup(group)

    suspend fun deleteCurtainGroup(group: Group) = deleteGroup(group)

    suspend fun deleteRgbwGroup(group: Group) = deleteGroup(group)

    private suspend fun deleteGroup(group: Group): BaseResponse<Boolean> {
        val response = groupRepo.deleteGroup(group)
        if (response.success) withContext(Dispatchers.IO) { groupRepo.groupDao.delete(group) }
        return response
    }
}
