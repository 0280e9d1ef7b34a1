/*
 * Binds a scene to one button way of a panel device on the server, and on success stores the
 * returned button record in the local database through the repository's DAO.
 */
package com.torbenix.module_device.repo

import android.util.Log
import com.torbenix.service_device.db.entity.ScenePanelButton
import pers.dpal.common.net.BaseResponse

internal class BindScenePanelButtonRequest(
    private val repo: ScenePanelButtonRepo,
    private val deviceId: String,
    private val sceneId: String,
    private val scenePanelButton: ScenePanelButton
) {
    suspend operator fun invoke(): BaseResponse<ScenePanelButton>{
        return repo.deviceApi.bindScenePanelButton(
            deviceId = deviceId,
            localSceneId = sceneId,
            sceneSetName = scenePanelButton.sceneSetName ?: scenePanelButton.name.toString(),
            wayNumber = scenePanelButton.wayNumber
        ).apply {
            // Only a successful response is cached; a failed one is returned unchanged and the
            // database is left alone.
            if (success) {
                repo.scenePanelButtonDao.insert(dataObject!!)
                Log.d("showUPanelDialog: ", dataObject!!.toString())
            }
        }
    }
}
