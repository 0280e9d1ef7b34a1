/*
 * Forwards group dimming actions from the UI to GroupRepo.INSTANCE: setting brightness and colour
 * temperature together, openTemp and closeTemp, and streaming a group's local record. All three
 * setters pass the same group, brightness and colorTemperature arguments straight through. Only
 * groupTemperatureSetting hands a response back; openTemp and closeTemp return nothing to the
 * caller.
 */
package com.torbenix.module_scene.ui.group.grouplights.groupdimming

import androidx.lifecycle.ViewModel
import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class GroupDimmingViewModel : ViewModel() {
    private val groupRepo  =GroupRepo.INSTANCE
    fun getGroupRepo():GroupRepo = groupRepo
     /**
      * Brightness and colorTemperature are passed on without any range check, and the repository's
      * BaseResponse is returned as is.
      */
     suspend fun groupTemperatureSetting(group: Group, brightness:Int, colorTemperature:Int): BaseResponse<Boolean> {
        return  groupRepo.controlGroupBrightnessColorTemp(group,brightness,colorTemperature)
    }



    suspend fun openTemp(
        group: Group,
        brightness: Int,
        colorTemperature: Int,
    ) {
        groupRepo.openGroupDeobleTemp(group,brightness,colorTemperature)
    }

    suspend fun closeTemp(group: Group, brightness: Int, colorTemperature: Int) {
        groupRepo.closeGroupDeobleTemp(group,brightness,colorTemperature)
    }
    /**
     * Each value the repository flow emits is re-emitted in order, and collection starts only when
     * the caller collects.
     */
    fun getLocalGroupName(group: Group): Flow<Group> = flow {
        getGroupRepo().getlocalGroupName(group.id).collect {
            emit(it)
        }
    }


}
