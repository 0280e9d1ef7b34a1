/*
 * Reads the user record whose id is stored in SP and passes bind requests to the repo, with the
 * platform code as the activity gives it (1 WeChat, 2 QQ).
 */
package com.torbenix.module_user.ui.accountassociation

import androidx.lifecycle.ViewModel
import com.torbenix.module_user.repo.UserRepo
import com.torbenix.service_user.db.entity.User
import pers.dpal.common.util.SPUtil

class AccountAssociationViewModel : ViewModel() {
    private val repo = UserRepo.INSTANCE

    suspend fun currentUser() = repo.fetchUser(SPUtil.getString(SPUtil.USER_ID))

    suspend fun bind(user: User, openId: String, platform: Int) = repo.bindOtherPlatformAccount(user, openId, platform)
}
