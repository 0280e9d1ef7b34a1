/*
 * Calls the same linkage delete directly, without easyRequest, using the outer instance's id.
 */
package com.torbenix.module_device.repo

class DeleteLiandongDeviceBlock(private val outer: DeleteLiandongDevice) {

    suspend operator fun invoke() = outer.repo.deviceApi.deleteDeviceLinkage(outer.id)

}
