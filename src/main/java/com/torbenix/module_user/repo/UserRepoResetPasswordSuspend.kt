/*
 * Sends a password reset, passing a null code as an empty string; on success, if a user id is
 * stored, it clears the saved login and deletes that cached user.
 */
package com.torbenix.module_user.repo

import kotlinx.coroutines.flow.first

import pers.dpal.common.util.SPUtil

internal suspend fun UserRepo.resetPasswordRequest(account: String, password: String, code: String?) = userApi.resetPassword(account, password, code ?: "").also {
    //修改密码成功后清理本地缓存
    if (it.success && SPUtil.getString("user_id").isNotEmpty()) {
        // The id is read before the keys are blanked, because the database lookup below needs it.
        val userId = SPUtil.getString("user_id")
        SPUtil.putString("user_id", "")
        SPUtil.putString("user_account", "")
        SPUtil.putString("user_token", "")
        // This suspends until the DAO flow first emits, then deletes that emitted user.
        val user = userDao.getUserById(userId).first()
        userDao.delete(user)
    }
}
