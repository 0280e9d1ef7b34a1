/*
 * Wraps each bed-to-scene relation call of DeviceRepo.INSTANCE in a cold Flow. The flow makes the
 * repository call and emits its one BaseResponse only when it is collected. Fetching, adding and
 * updating yield the relation list, while deleting yields a Boolean response.
 */
package com.torbenix.module_device.ui.deviceinfo.smartBedinfo.bedorscene

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.entity.BedRelationEntity
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Scene

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse

class SmartBedOrSceneViewModel : ViewModel() {
    val deviceRepo: DeviceRepo = DeviceRepo.INSTANCE

    fun fetchSmartWifiBedRelation(device: Device): Flow<BaseResponse<List<BedRelationEntity>>> {
        return flow {
            emit(deviceRepo.fetchSmartWifiBedRelation(device))
        }
    }

    /**
     * The suspend modifier adds nothing here: the repository call runs only when the returned flow
     * is collected, inside the collector's coroutine.
     */
    suspend fun addRelationshipBed(
        device: Device,
        bed: BedRelationEntity,
        scene: Scene
    ): Flow<BaseResponse<List<BedRelationEntity>>> {
        return flow {
            emit(deviceRepo.addRelationshipBed(device,bed,scene))
        }
    }

    suspend fun updRelationshipBed(bed: BedRelationEntity,scene: Scene):Flow<BaseResponse<List<BedRelationEntity>>>{
        return flow {
            emit(deviceRepo.updRelationshipBed(bed,scene))
        }
    }

    suspend fun deleteRelationshipBed(bed: BedRelationEntity):Flow<BaseResponse<Boolean>>{
        return flow {
            emit(deviceRepo.deleteRelationshipBed(bed))
        }
    }
}
