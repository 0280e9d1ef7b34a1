/*
 * Sends the bed relation's id and function and the scene id as a string map through
 * wifiApi.updRelationshipBed, calling it directly rather than inside easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.BedRelationEntity
import com.torbenix.service_scene.db.entity.Scene

internal suspend fun DeviceRepo.updRelationshipBedRequest(bed:BedRelationEntity,scene:Scene) = run {
    val map = hashMapOf<String, String>()
    map["id"] = bed.id.toString()
    map["function"] = bed.function.toString()
    map["sceneId"] = scene.id
    wifiApi.updRelationshipBed(map)

}
