package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.ScenePanelButton
import pers.dpal.common.net.BaseResponse

/**
 * Unbinds a scene panel button on the server and then drops it from the local database.
 */
internal class UnbindScenePanelButtonRequest(private val repo: ScenePanelButtonRepo, private val button: ScenePanelButton) {
    suspend operator fun invoke(): BaseResponse<Boolean> =
        repo.deviceApi.unbindScenePanelButton(button.id).apply {
            if (success) repo.scenePanelButtonDao.delete(button)
        }
}
