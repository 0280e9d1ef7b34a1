/*
 * Asks UserRepo to text an SMS code to the given phone.
 */
package com.torbenix.module_user.ui.forgetpsd

import androidx.lifecycle.ViewModel
import com.torbenix.module_user.repo.UserRepo

class ForgetPsdViewModel : ViewModel() {
    suspend fun obtainCode(phone: String) = UserRepo.INSTANCE.getSmsCode(phone)
}
