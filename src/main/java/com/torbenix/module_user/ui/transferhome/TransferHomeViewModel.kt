/*
 * Wraps user-repository calls in cold flows for a home-transfer screen: one requests an SMS code,
 * the other performs the transfer and reads the stored user id when collected. Home deletion goes
 * through a service obtained from ARouter.
 */
package com.torbenix.module_user.ui.transferhome

import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_user.repo.UserRepo
import com.torbenix.service_home.service.HomeService

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class TransferHomeViewModel : ViewModel() {
    private val repo = UserRepo.INSTANCE

    fun getSmsCode(account: String): Flow<BaseResponse<String>> = flow {
        emit(repo.getSmsCode(account))
    }

    fun getVerificationCode(account: String) = getSmsCode(account)

    fun transferHome(targetAccount: String, homeId: String, code: String):  Flow<BaseResponse<Boolean>> = flow {
        // The id is read when the returned flow is collected, not when transferHome is called.
        val userId = SPUtil.getString("user_id")
        emit(repo.transferHome(userId, homeId, targetAccount, code))
    }

    fun deleteHome(homeId: String) {
        ARouter.getInstance().navigation(HomeService::class.java).deleteHome(homeId)
    }
}
