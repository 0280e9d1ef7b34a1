/*
 * Saves a panel's name and home ids through UserRepo.updateKuQi.
 */
package com.torbenix.module_user.ui.voicemanage.coolflag.edit

import androidx.lifecycle.ViewModel
import com.torbenix.module_user.repo.UserRepo

class CoolFlagEditViewModel : ViewModel() {
    suspend fun save(id: String, name: String, homeIds: List<String>) = UserRepo.INSTANCE.updateKuQi(id, name, homeIds)
}
