/*
 * Supplies message data to the detail screen by wrapping repository calls in cold flows, so each
 * call runs only when its flow is collected and runs again on every collection.
 */
package com.torbenix.module_user.ui.message.msgdetail

import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_user.repo.UserRepo
import com.torbenix.service_device.service.DeviceService

import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse

class MessageDetailViewModel : ViewModel(){
    val userRepo = UserRepo.INSTANCE
   fun fetchMessageList(messageType:Int,pageNum:Int, pageSize:Int) = flow {
       emit(userRepo.messageList(messageType,pageNum, pageSize))
   }
    suspend fun fetchLocalUserMsgCount(messageType:String): BaseResponse<String>? {
        // The device service is looked up through ARouter on every call instead of being stored,
        // and its response is returned unchanged.
        val deviceService = ARouter.getInstance().navigation(DeviceService::class.java)
        return deviceService.fetchPushUnreadMsgCount(messageType)
    }
    /**
     * 更新消息为已读状态
     */
    suspend fun fetchUpdateHureadMessage(messageType: String)= flow {

        emit(userRepo.getupdateNureadMessage(messageType))
    }
    /**
     * 删除消息
     */
    suspend fun fetchDeleteMessage(messageType: String)= flow {

        emit(userRepo.getfetchDeleteMessage(messageType))
    }

}
