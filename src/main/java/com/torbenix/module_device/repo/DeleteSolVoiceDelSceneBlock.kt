/*
 * Invokes solVoiceDelScene directly, without easyRequest, with the id of the wrapped
 * DeleteSolVoiceDelScene.
 */
package com.torbenix.module_device.repo

class DeleteSolVoiceDelSceneBlock(private val outer: DeleteSolVoiceDelScene) {

    suspend operator fun invoke() = outer.repo.deviceApi.solVoiceDelScene(outer.id)

}
