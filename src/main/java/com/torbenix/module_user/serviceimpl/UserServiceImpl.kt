package com.torbenix.module_user.serviceimpl

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.torbenix.module_user.repo.UserRepo
import com.torbenix.service_user.db.entity.User
import com.torbenix.service_user.service.UserService
import kotlinx.coroutines.flow.first
import pers.dpal.common.arouter.USER_SERVICE
import pers.dpal.common.util.SPUtil

@Route(path = USER_SERVICE)
class UserServiceImpl : UserService {

    /** The logged-in user (SP `user_id`) as stored at login, or null when none is. */
    override suspend fun getCurrentUser(): User? = UserRepo.INSTANCE.fetchUser(SPUtil.getString(SPUtil.USER_ID)).first()

    override fun init(context: Context?) {}
}
