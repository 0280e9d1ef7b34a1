/*
 * Registers an account through the API and, on success, saves the returned User to the database
 * and stores its id, account and token in SPUtil, using the same keys as login.
 */
package com.torbenix.module_user.repo

import com.torbenix.service_user.db.entity.User
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class RegisterBlock(private val request: RegisterRequest) {
    suspend fun invoke(): BaseResponse<User> {
        val response = request.repo.userApi.register(
            request.sourceId,
            request.account,
            request.password,
            request.code,
            request.openId,
            request.type
        )
        // A failed response skips both the database write and the preference writes.
        if (response.success) {
            val user = (response.dataObject as User)
            request.repo.userDao.insertUser(user)
            SPUtil.putString("user_id", user.id)
            SPUtil.putString("user_account", user.account)
            SPUtil.putString("user_token", user.token)
        }
        return response
    }
}
