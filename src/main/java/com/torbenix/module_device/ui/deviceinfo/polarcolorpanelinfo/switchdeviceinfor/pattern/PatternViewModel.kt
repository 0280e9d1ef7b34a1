/*
 * Holds a list of selected PatternEntity items and forwards switch-or-sync requests unchanged to
 * the DeviceRepo singleton, returning its BaseResponse.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.pattern

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.entity.PatternEntity
import com.torbenix.module_device.repo.DeviceRepo

import pers.dpal.common.net.BaseResponse

class PatternViewModel: ViewModel() {
    val selectPattern = arrayListOf<PatternEntity>()
    val deviceRepo = DeviceRepo.INSTANCE
    /**
     * Suspends until the repository call finishes, so callers need a coroutine.
     */
    suspend fun switchorSyncNetWork(endId: String, startDeviceId: String, endType: String, mode: String): BaseResponse<Boolean>
    =deviceRepo.switchorSyncNetWork(endId, startDeviceId, endType, mode)
}
