/*
 * Forwards the code screen's requests to UserRepo: the SMS code, registration with the stored push
 * registration ID, and the password reset.
 */
package com.torbenix.module_user.ui.inputcode

import androidx.lifecycle.ViewModel
import com.torbenix.module_user.repo.UserRepo
import pers.dpal.common.util.SPUtil

class InputCodeViewModel : ViewModel() {
    private val repo = UserRepo.INSTANCE

    suspend fun obtainCode(phone: String) = repo.getSmsCode(phone)

    /** Registers [phone]; the push registration ID goes along as the login source. */
    suspend fun register(phone: String, password: String, code: String, openId: String, platform: Int) =
        repo.register(SPUtil.getString(SPUtil.REGISTRATION_ID), phone, password, code, openId, platform)

    /**
     * Passes phone, new password and SMS code to the repo in that order.
     */
    suspend fun resetPassword(phone: String, password: String, code: String) = repo.resetPassword(phone, password, code)
}
