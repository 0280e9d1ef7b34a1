package com.torbenix.service_user.service

import com.alibaba.android.arouter.facade.template.IProvider
import com.torbenix.service_user.db.entity.User

/**
 * The signed-in user for other modules, looked up through ARouter (path USER_SERVICE).
 */
interface UserService : IProvider {
    /**
     * Null when no user is signed in.
     */
    suspend fun getCurrentUser(): User?
}
