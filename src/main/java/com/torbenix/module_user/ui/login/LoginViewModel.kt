/*
 * Keeps a pending third-party identity for the login screen and wraps the account login request in
 * a Flow.
 */
package com.torbenix.module_user.ui.login

import androidx.lifecycle.ViewModel
import com.torbenix.module_user.repo.UserRepo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class LoginViewModel : ViewModel() {
    private val repo = UserRepo.INSTANCE

    /** The third-party identity (WeChat 1, QQ 2) a following login binds; empty for none. */
    var openId: String = ""
    /**
     * Pairs with openId; 0 while no identity is pending.
     */
    var platform: Int = 0

    /**
     * A cold flow: repo.login runs each time the flow is collected, not when login is called.
     */
    fun login(
        registrationId: String, sourceType: Int, password: String, account: String, openId: String, platform: Int
    ): Flow<BaseResponse<*>> = flow {
        emit(repo.login(registrationId, sourceType, password, account, openId, platform))
    }
}
