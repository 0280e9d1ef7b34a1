package com.torbenix.module_device.repo

import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.UserUnreadMsg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import pers.dpal.common.app.AppHelper
import pers.dpal.common.net.BaseResponse

/**
 * Unread message counts per message type: asked of the cloud and kept in the device database, so
 * the badges follow the stored count.
 */
class UserUnreadMsgRepo private constructor() {

    companion object {
        val INSTANCE: UserUnreadMsgRepo by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            UserUnreadMsgRepo()
        }
    }

    private val unreadMsgDao = DeviceDatabase.getInstance(AppHelper.context).userUnreadMsgDao()

    fun fetchLocalUnreadMsgCount(id: String): Flow<UserUnreadMsg?> = unreadMsgDao.getUnreadMsg(id)

    suspend fun fetchUnreadMsgCount(messageType: String): BaseResponse<String> = withContext(Dispatchers.IO) {
        DeviceRetrofitClient.getApiService().fetchUnreadMsgCount(messageType).apply {
            if (success) unreadMsgDao.insert(UserUnreadMsg(messageType, dataObject))
        }
    }
}
