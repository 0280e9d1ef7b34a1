/*
 * Wraps each single server or repository call of the live-view screen in a cold flow. The call is
 * made only when the flow is collected, once per collection, so failures reach the collector's
 * catch.
 */
package com.torbenix.module_oblatix.ui.cameravideo

import androidx.lifecycle.ViewModel
import com.torbenix.module_oblatix.bean.EzStatusBean
import com.torbenix.module_oblatix.db.entity.OblatixCamera
import com.torbenix.module_oblatix.net.EzBaseResponse
import com.torbenix.module_oblatix.repo.OblatixRepo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class CameraVideoViewModel : ViewModel() {

    /**
     * This is the shared repository instance; the view model keeps no state of its own.
     */
    private val oblatixRepo = OblatixRepo.INSTANCE

    /** The camera's verify code as the app's server keeps it (encrypted). */
    fun getEncryptedPwd(serial: String): Flow<BaseResponse<String>> =
        flow { emit(oblatixRepo.oblatixApi.getVideoCode(serial)) }

    fun setEzDeviceFlip(camera: OblatixCamera): Flow<EzBaseResponse<EzStatusBean>> =
        flow { emit(oblatixRepo.setEzDeviceFlip(camera)) }

    fun updateVideoCode(camera: OblatixCamera): Flow<BaseResponse<String>> =
        flow { emit(oblatixRepo.updateVideoCode(camera)) }
}
