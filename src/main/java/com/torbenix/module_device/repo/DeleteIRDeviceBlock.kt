/*
 * Deletes an IR device on the server, and only on success removes the local row and decrements the
 * stored home's device count; the response is returned either way.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class DeleteIRDeviceBlock(private val outer: DeleteIRDevice) {

    suspend operator fun invoke(): BaseResponse<Any> {
        outer.repo.deviceApi.deleteIRDevice(outer.device.id).let { res ->
            if (res.success) {
                outer.repo.deviceDao.delete(outer.device)
                val homeId = SPUtil.getString("home_id")
                // If no home matches the saved home_id, both the count update and the save are
                // skipped.
                val home = outer.repo.homeDao.getHomeNoFlow(homeId)
                home?.let { it.deviceCount -= 1 }
                home?.let { outer.repo.homeDao.insertHomes(it) }
            }
            return res
        }
    }
}
