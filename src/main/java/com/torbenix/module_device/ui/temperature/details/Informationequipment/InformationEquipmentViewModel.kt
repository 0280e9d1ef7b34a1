/*
 * Wraps DeviceRepo.INSTANCE for the group screens of a device. It offers two Flow reads from the
 * local store: light groups by type, and the relations of one device. One cloud refresh writes the
 * fetched relations locally and then streams that device's local relations. The rest are single
 * suspend calls for looking up, adding, deleting and clearing group memberships.
 */
package com.torbenix.module_device.ui.temperature.details.Informationequipment

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import pers.dpal.common.net.BaseResponse

/** The lamp's group memberships (same calls as the curtain's group screen). */
class InformationEquipmentViewModel : ViewModel() {
    private val deviceRepo = DeviceRepo.INSTANCE

    fun fetchLocalScenesType(type: String): Flow<List<Group>> = deviceRepo.fetchLocalGroupScenesType(type)

    /**
     * A null id becomes the empty string and is queried as such.
     */
    fun getGroupSceneDeviceRelationBeans(deviceId: String?): Flow<List<GroupDeviceRelationBean>> =
        deviceRepo.fetchLocalGroupDeviceRelation(deviceId ?: "")

    /** Refreshes the home's groups from the cloud, then hands the stored relations to [collector]. */
    suspend fun remoteGetGroupSceneDeviceRelationBeans(deviceId: String?, collector: FlowCollector<List<GroupDeviceRelationBean>>) {
        // When the cloud answer has no dataObject the insert is skipped and the local relations
        // are still streamed, so the collector gets what is already stored. Every group's relation
        // list is flattened into one vararg insert, run on the IO dispatcher.
        deviceRepo.fetchGroupDeviceRelationBeans().dataObject?.let { groups ->
            withContext(Dispatchers.IO) { deviceRepo.groupDeviceRelationDao.insertGroupDeviceRelationBean(*groups.flatMap { it.groupDeviceRelation }.toTypedArray()) }
        }
        // collect suspends while the flow keeps emitting, so this call returns only when the flow
        // completes or the calling coroutine is cancelled.
        getGroupSceneDeviceRelationBeans(deviceId).collect(collector)
    }

    suspend fun selefecthLocalGroup(groupId: String): Group = deviceRepo.fetchLocalGroupNoFlow(groupId)

    suspend fun addDeviceSetGroup(device: Device, groupList: String): BaseResponse<Boolean> =
        deviceRepo.addDeviceSetGroup(device, groupList)

    suspend fun deleteDeviceGroup(group: Group, device: Device): BaseResponse<Boolean> =
        deviceRepo.deleteDeviceGroup(group, device)

    suspend fun deviceClearAllGroup(deviceId: String): BaseResponse<String> = deviceRepo.deviceClearAllGroup(deviceId)

    suspend fun fetchDeviceClearAllGroup(deviceId: String) = deviceRepo.fetchDeviceClearAllGroup(deviceId)

    suspend fun deleteDeviceGroupBenDi(relationId: String) = deviceRepo.deleteRelation(relationId)
}
