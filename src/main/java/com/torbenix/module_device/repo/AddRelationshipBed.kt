/*
 * Links a WiFi device, one bed function and a scene by sending their values as a string map to
 * wifiApi.addBedRelation.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.BedRelationEntity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Scene
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest
import java.util.HashMap

suspend fun DeviceRepo.addRelationshipBedDeal(device: Device, bed: BedRelationEntity, scene: Scene) = coroutineScope {
    easyRequest {
        val map = HashMap<String, String>()
        map["wifiDeviceId"] = device.id
        // The function value is converted with toString(), since the map holds only strings.
        map["function"] = bed.function.toString()
        map["sceneId"] = scene.id
        wifiApi.addBedRelation(map)
    }
}
