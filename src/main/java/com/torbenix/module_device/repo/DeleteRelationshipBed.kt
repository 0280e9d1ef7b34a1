/*
 * Removes a bed relationship through the Wi-Fi API, using the bed entity's id.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.BedRelationEntity
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

class DeleteRelationshipBed(val repo: DeviceRepo, val bed: BedRelationEntity) {
    suspend operator fun invoke(scope: CoroutineScope) = scope.easyRequest {
        // A null bed id throws here, so the API call is never made.
        repo.wifiApi.deleteRelationshipBed(bed.id!!)
    }
}
