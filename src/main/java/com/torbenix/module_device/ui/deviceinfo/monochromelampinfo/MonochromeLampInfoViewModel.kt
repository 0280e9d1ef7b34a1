/*
 * Forwards to the inherited deviceRepo, returning two local-database flows for a monochrome lamp
 * info screen: groups filtered by a type string, and one device's group relations.
 */
package com.torbenix.module_device.ui.deviceinfo.monochromelampinfo

import com.torbenix.module_device.ui.deviceinfo.DeviceInfoViewModel
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import kotlinx.coroutines.flow.Flow

class MonochromeLampInfoViewModel : DeviceInfoViewModel() {

    fun fetchLocalScenesType(type:String): Flow<List<Group>> = deviceRepo.fetchLocalGroupScenesType(type)
    /**
     * Only deviceId is passed, so every relation stored for that device is returned.
     */
    fun fetchLocalDevice(deviceId: String): Flow<List<GroupDeviceRelationBean>> =deviceRepo.fetchLocalGroupDeviceRelation(deviceId)
}
