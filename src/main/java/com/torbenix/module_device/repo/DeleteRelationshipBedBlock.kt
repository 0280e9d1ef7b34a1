/*
 * Calls the bed relationship delete directly, without easyRequest; a null bed id throws.
 */
package com.torbenix.module_device.repo

class DeleteRelationshipBedBlock(private val outer: DeleteRelationshipBed) {

    suspend operator fun invoke() = outer.repo.wifiApi.deleteRelationshipBed(outer.bed.id!!)

}
