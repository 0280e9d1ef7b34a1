/*
 * Logs the id under the addRelation tag, then calls repo.deviceApi.unbindCenterAcJointControl with
 * it inside easyRequest.
 */
package com.torbenix.module_device.repo

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

internal suspend fun CoroutineScope.unbindCenterAcJointControl(repo: DeviceRepo, id: String) =
    easyRequest(this) {
        Log.d("addRelation: ", id.toString())
        repo.deviceApi.unbindCenterAcJointControl(id)

    }
