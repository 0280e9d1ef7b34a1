/*
 * Updates a user's profile through the API and, on success, writes the returned User back to the
 * local database.
 */
package com.torbenix.module_user.repo

import com.torbenix.service_user.db.entity.User
import pers.dpal.common.net.BaseResponse

class ModifyUserBlock(private val request: ModifyUserRequest) {
    suspend fun invoke(): BaseResponse<User> {
        val response = request.repo.userApi.modifyUser(
            request.appUserId,
            request.nickName,
            request.imgUrl,
            request.gender
        )
        if (response.success) {
            // The cast assumes a successful response always carries a User as dataObject.
            val user = (response.dataObject as User)
            request.repo.userDao.insertUser(user)
        }
        return response
    }
}
