/*
 * Calls the logout API and, on success, blanks the stored id, account and token, then deletes the
 * matching User row from the database.
 */
package com.torbenix.module_user.repo

import kotlinx.coroutines.flow.first
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

/**
 * 登出
 * 登出是直接删除数据库数据
 */
class LogoutBlock(private val request: LogoutRequest) {
    suspend fun invoke(): BaseResponse<Boolean> {
        val response = request.repo.userApi.logout()
        return if (!response.success)
            response
        else {
            // The id is read before it is overwritten with "" so the database row can still be
            // found.
            val userId = SPUtil.getString("user_id")
            SPUtil.putString("user_id", "")
            SPUtil.putString("user_account", "")
            SPUtil.putString("user_token", "")
            // first() suspends until the DAO flow emits once and uses only that value.
            val user = request.repo.userDao.getUserById(userId).first()
            request.repo.userDao.delete(user)
            response
        }
    }
}
