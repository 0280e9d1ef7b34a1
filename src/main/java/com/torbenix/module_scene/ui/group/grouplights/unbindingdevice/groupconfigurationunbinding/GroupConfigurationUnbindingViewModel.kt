/*
 * Removes one device from a group by finding the device's stored relation to that group and
 * passing it to GroupRepo's delete call.
 */
package com.torbenix.module_scene.ui.group.grouplights.unbindingdevice.groupconfigurationunbinding

import androidx.lifecycle.ViewModel

import com.torbenix.module_scene.repo.GroupRepo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.net.BaseResponse

class GroupConfigurationUnbindingViewModel : ViewModel() {

    val groupRepo = GroupRepo.INSTANCE
    /**
     * The database read runs on the IO dispatcher. first throws NoSuchElementException if no
     * relation for the group has this deviceId, so callers must handle that.
     */
    suspend  fun workDeleteallDevice(deviceId:String, groupId:String,type:String): BaseResponse<Boolean> {
        // the device's relation to the group is what group/del/one/device removes
        val relation = withContext(Dispatchers.IO) { groupRepo.groupDeviceRelationDao.getLocalGroupDeviceRelationNotFlow(groupId) }.first { it.deviceId == deviceId }
        // The repository's response goes back to the caller unchanged.
        return  groupRepo.deleteDeviceGroup(relation)
    }

}
