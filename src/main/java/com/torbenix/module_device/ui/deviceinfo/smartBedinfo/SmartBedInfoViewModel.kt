/*
 * Wraps the repository's smart bed relation request in a cold flow, so each collection by the
 * fragment sends a fresh request.
 */
package com.torbenix.module_device.ui.deviceinfo.smartBedinfo

import com.torbenix.module_device.entity.BedRelationEntity
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoViewModel
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class SmartBedInfoViewModel : DeviceInfoViewModel() {

    fun fetchSmartWifiBedRelation(device: Device): Flow<BaseResponse<List<BedRelationEntity>>> = flow {

        // Any exception from the repository call reaches the collector's catch.
        emit(deviceRepo.fetchSmartWifiBedRelation(device))
    }
}
