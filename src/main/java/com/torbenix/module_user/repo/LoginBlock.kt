/*
 * Logs in through the user API and, only when the response reports success, caches the returned
 * User in the local database and stores its id, account and token in SPUtil. The response is
 * returned unchanged in both cases.
 */
package com.torbenix.module_user.repo

import android.content.ContentValues.TAG
import android.util.Log
import com.torbenix.service_user.db.entity.User
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class LoginBlock(private val request: LoginRequest) {
    suspend fun invoke(): BaseResponse<User> {
        // The password is passed to the API but is left out of this log line.
        Log.d(
            TAG,
            "login:sourceId " + request.sourceId
                    + "login:sourceType" + request.sourceType
                    + "login:account" + request.account
                    + "login:openId" + request.openId
                    + "login:type" + request.type
        )
        val response = request.repo.userApi.login(
            request.sourceId,
            request.sourceType,
            request.password,
            request.account,
            request.openId,
            request.type
        )
        if (response.success) {
            val user = (response.dataObject as User)
            request.repo.userDao.insertUser(user)
            // LogoutBlock reads "user_id" back to find which database row to delete, so these keys
            // must match that code.
            SPUtil.putString("user_id", user.id)
            SPUtil.putString("user_account", user.account)
            SPUtil.putString("user_token", user.token)
        }
        // A failed response is returned without touching the database or the stored preferences.
        return response
    }
}
