/*
 * Serves the settings screen: it looks up the current home and unbinds the gateway through ARouter
 * services, clears the cache folder, and logs out through UserRepo.
 */
package com.torbenix.module_user.ui.setting

import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_user.repo.UserRepo
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_home.service.HomeService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import pers.dpal.common.app.AppHelper
import pers.dpal.common.util.ToastUtils

class SettingViewModel : ViewModel() {
    private val repo = UserRepo.INSTANCE

    /** The current home (SP `home_id`), or null when there is none. */
    fun fetchLocalHomeNoFlow() = flow {
        emit(ARouter.getInstance().navigation(HomeService::class.java).fetchCurrentHome())
    }.flowOn(Dispatchers.IO)

    suspend fun unbindingGateway() = ARouter.getInstance().navigation(DeviceService::class.java).unbindingGateway()

    /** Deletes the app's cache folder and says how much it freed. */
    fun clearAppCache() = flow {
        val dir = AppHelper.getContext().cacheDir
        // Counts only files, before anything is deleted; two files of 1000 and 500 bytes emit
        // 1500.
        val size = dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
        // Deletes the folder's contents but keeps the folder itself; a null listing deletes
        // nothing, and the count is still emitted.
        dir.listFiles()?.forEach { it.deleteRecursively() }
        emit(size)
    }.flowOn(Dispatchers.IO)

    /**
     * Has no flowOn, so repo.logout runs in the collector's context.
     */
    fun logout() = flow { emit(repo.logout()) }
}
