package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.ScenePanelButton
import pers.dpal.common.net.BaseResponse

/**
 * Fetches a scene panel's button bindings and keeps them in the local database.
 */
internal class FetchScenePanelButtonsRequest(private val repo: ScenePanelButtonRepo, private val deviceId: String) {
    suspend operator fun invoke(): BaseResponse<List<ScenePanelButton>> =
        repo.deviceApi.fetchScenePanelButtons(deviceId).apply {
            if (success) dataObject?.let { repo.scenePanelButtonDao.insert(*it.toTypedArray()) }
        }
}
