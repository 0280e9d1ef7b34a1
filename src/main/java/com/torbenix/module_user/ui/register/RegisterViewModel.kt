package com.torbenix.module_user.ui.register

import androidx.lifecycle.ViewModel
import com.torbenix.module_user.repo.UserRepo
import pers.dpal.common.util.ToastUtils

class RegisterViewModel : ViewModel() {
    private val repo = UserRepo.INSTANCE

    /** The third-party identity (WeChat 1, QQ 2) the new account is bound to; empty for none. */
    var openId: String = ""
    var platform: Int = 0

    /** Asks the server to text a code to [phone]; a refusal shows the server's message. */
    suspend fun obtainCode(phone: String) = repo.getSmsCode(phone).also {
        if (!it.success) ToastUtils.showToast(it.msg)
    }

    suspend fun login(sourceId: String, sourceType: Int, password: String, account: String, openId: String, platform: Int) =
        repo.login(sourceId, sourceType, password, account, openId, platform)
}
