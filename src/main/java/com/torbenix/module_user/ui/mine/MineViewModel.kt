package com.torbenix.module_user.ui.mine

import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_user.entity.UserMessageEntity
import com.torbenix.module_user.repo.UserRepo
import com.torbenix.service_device.db.entity.UserUnreadMsg
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_user.db.entity.User

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class MineViewModel:ViewModel() {
    private val userRepo = UserRepo.INSTANCE

    fun getUserRepo(): UserRepo {
        return userRepo
    }

     /**
      * The user id is read from SPUtil on every call, so the flow always follows the id stored at
      * that moment.
      */
     suspend fun getCurrentUser(): Flow<User?> = userRepo.fetchUser(SPUtil.getString("user_id"))

     /**
      * The flow is cold: fetchMessage runs again each time it is collected, and each collection
      * emits exactly one response.
      */
     suspend fun getMessage():Flow<BaseResponse<UserMessageEntity>> {
         return flow {
             emit(getUserRepo().fetchMessage())
         }
     }
    suspend fun getUnreadMessage(id:String):Flow<BaseResponse<String>> {
        return flow {
            emit(getUserRepo().fetchUnreadMessage(id))
        }
    }

    /**
     * DeviceService is looked up through ARouter on each call, not cached in this ViewModel.
     */
    suspend fun fetchLocalUserMsgCount(id:String): Flow<UserUnreadMsg?> = ARouter.getInstance().navigation(DeviceService::class.java).fetchLocalUserMsgCount(id)
    suspend fun fetchPushUnreadMsgCount(messageType:String): BaseResponse<String> = ARouter.getInstance().navigation(DeviceService::class.java).fetchPushUnreadMsgCount(messageType)
}
