package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device

/**
 * The map keys id, function and sceneId are the form fields sent to the wifi API.
 */
internal suspend fun DeviceRepo.updRelationshipBedRequest(bed:Device,scene:Device) = run {
    val map = hashMapOf<String, String>()
    map["id"] = bed.id.toString()
    map["function"] = bed.function.toString()
    map["sceneId"] = scene.id
    wifiApi.updRelationshipBed(map)

}
