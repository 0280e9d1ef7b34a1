package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.invitation.share

import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_home.service.HomeService
import com.torbenix.service_user.service.UserService
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.extension.easyRequest
import pers.dpal.common.net.BaseResponse

/**
 * Data of a lock-password share: the share id put in the link, the sharer's nickname and the home
 * address; and cancelling the visitor password.
 */
open class InvitationShareViewModel : ViewModel() {
    val deviceRepo = DeviceRepo.INSTANCE

    fun getShareId(device: Device): Flow<BaseResponse<String>> = flow {
        emit(coroutineScope { easyRequest { deviceRepo.deviceApi.addShare(device.id) } })
    }

    fun getNickname(): Flow<String?> = flow {
        emit(ARouter.getInstance().navigation(UserService::class.java)?.getCurrentUser()?.nickName)
    }

    /** The current home (the one "home_id" names) gives the address. */
    fun getAddress(homeId: String): Flow<String> = flow {
        emit(ARouter.getInstance().navigation(HomeService::class.java)?.fetchCurrentHome()?.address ?: "")
    }

    fun invitationShareCancel(device: Device): Flow<BaseResponse<String>> = flow {
        emit(deviceRepo.invitationShareCancel(device))
    }
}
