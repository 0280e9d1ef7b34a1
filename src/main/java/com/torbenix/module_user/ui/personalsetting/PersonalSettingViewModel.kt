/*
 * Holds the user being edited on the personal settings screen and exposes the repository's modify
 * call as a flow.
 */
package com.torbenix.module_user.ui.personalsetting

import androidx.lifecycle.ViewModel
import com.torbenix.module_user.repo.UserRepo
import com.torbenix.service_user.db.entity.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class PersonalSettingViewModel : ViewModel() {

    val userRepo = UserRepo.INSTANCE

    var user: User? = null

    /**
     * The flow is cold, so the repository call runs only when it is collected, and again on each
     * new collection.
     */
    fun modifyUser(user: User): Flow<BaseResponse<User>> {
        return flow {
            emit(userRepo.modifyUser(user.id, user.nickName, user.imgUrl, user.gender))
        }
    }

}
