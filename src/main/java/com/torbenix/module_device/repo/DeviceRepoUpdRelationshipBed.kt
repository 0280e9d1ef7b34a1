/*
 * Sends a bed-to-scene relation update by running updRelationshipBedRequest inside easyRequest,
 * with coroutineScope suspending the caller until it finishes.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.BedRelationEntity
import com.torbenix.service_scene.db.entity.Scene

import kotlinx.coroutines.coroutineScope

import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.updRelationshipBedDeal(bed: BedRelationEntity, scene: Scene) = coroutineScope {
    easyRequest {
        updRelationshipBedRequest(bed, scene)
    }
}
