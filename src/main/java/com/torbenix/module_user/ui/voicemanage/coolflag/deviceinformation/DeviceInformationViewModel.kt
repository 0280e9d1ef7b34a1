/*
 * Checks whether a KuQi panel is free and binds it, both through UserRepo.
 */
package com.torbenix.module_user.ui.voicemanage.coolflag.deviceinformation

import androidx.lifecycle.ViewModel
import com.torbenix.module_user.repo.UserRepo

class DeviceInformationViewModel : ViewModel() {
    private val repo = UserRepo.INSTANCE

    /** True while no account has bound the panel [sn]. */
    suspend fun isUnbound(sn: String) = repo.setVerification(sn).let { it.success && it.dataObject == true }

    /**
     * Sends the panel's appKey, sn, name and the chosen home ids in one call.
     */
    suspend fun bind(appKey: String, sn: String, name: String, homeIds: List<String>) = repo.getBindCoolFlag(appKey, sn, name, homeIds)
}
