/*
 * Forwards light-group requests from GroupTypeFragment to the GroupRepo singleton: a Flow of the
 * stored group, plus suspend calls that set or close a group's color mode, each returning
 * BaseResponse<String>.
 */
package com.torbenix.module_scene.ui.group.grouplights.grouptype

import androidx.lifecycle.ViewModel
import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class GroupTypeViewModel : ViewModel() {

    val groupRepo = GroupRepo.INSTANCE


    /**
     * The flow builder is cold, so the lookup by group.id starts only when a collector subscribes.
     */
    fun getLocalGroupName(group: Group): Flow<Group> = flow {
        emitAll(groupRepo.getlocalGroupName(group.id))
    }
    //设置组的颜色模式
    suspend  fun groupModeOrControl(group:Group,modeIndex:Int): BaseResponse<String> =  groupRepo.groupModeOrControl(group,modeIndex)
    suspend fun groupModeOrControlClose(group: Group): BaseResponse<String> = groupRepo.groupModeOrControlClose(group)


}
