/*
 * Gives the delay-off screen access to group delay operations by forwarding each call to
 * GroupRepo.INSTANCE. It covers querying delay data for a gateway MAC, setting or cancelling a
 * group's delay, and streaming a group's local record. The class keeps no state beyond that
 * repository reference.
 */
package com.torbenix.module_scene.ui.group.grouplights.groupdelayoff

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.entity.DelayedGroupBean
import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class GroupDelayOffViewModel : ViewModel() {
    private val groupRepo =GroupRepo.INSTANCE
    fun getGroupRepo():GroupRepo    = groupRepo

    suspend fun queryDevicedelaytime( gatewayMac: String): DelayedGroupBean? {
       // Unwraps the repository response and returns only its dataObject. A null data object comes
       // back as null, and the response's other fields are dropped here.
       val it= groupRepo.queryDevicedelaytime(gatewayMac)
       val bean=it.dataObject
        return bean
    }


    /**
     * Builds a new cold flow that re-emits every value collected from the repository flow, so the
     * repository is only collected when the caller collects this one.
     */
    fun getlocalGroupName(group: Group): Flow<Group> = flow {
            getGroupRepo().getlocalGroupName(group.id).collect {
                emit(it)
            }
        }

    /**
     * Returns the repository response unchanged; delayTime is not range-checked here.
     */
    suspend fun requestDelayInterface(group: Group, delayTime: Int): BaseResponse<Boolean> {
       return groupRepo.settingDelayTime(group,delayTime)
    }

    suspend fun cancelSendingDelay(group: Group): BaseResponse<Boolean> {
        return groupRepo.cancelSendingDelay(group)
    }
}
