package com.torbenix.module_user.ui.voicemanage.coolflag

import androidx.lifecycle.ViewModel
import com.torbenix.module_user.repo.UserRepo

class CoolFlagViewModel : ViewModel() {
    private val repo = UserRepo.INSTANCE

    /** The KuQi voice panels bound to the account. */
    suspend fun getCool() = repo.getCoolFlag()

    suspend fun setUnBindCoolFlag(id: String) = repo.setUnBindCoolFlag(id)

    /** Sends the panel's device list to it again. */
    suspend fun synchronization(id: String) = repo.getSynchronization(id)
}
