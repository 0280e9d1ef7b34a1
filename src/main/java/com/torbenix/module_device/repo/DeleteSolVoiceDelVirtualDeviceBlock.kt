/*
 * Calls solVoiceDelVirtual directly with the repo and id held by the outer instance.
 */
package com.torbenix.module_device.repo

class DeleteSolVoiceDelVirtualDeviceBlock(private val outer: DeleteSolVoiceDelVirtualDevice) {

    suspend operator fun invoke() = outer.repo.deviceApi.solVoiceDelVirtual(outer.id)

}
