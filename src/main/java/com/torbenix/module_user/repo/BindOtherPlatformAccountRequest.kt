package com.torbenix.module_user.repo

import com.torbenix.service_user.db.entity.User
import pers.dpal.common.net.BaseResponse

//微信/QQ 绑定
internal suspend fun UserRepo.bindOtherPlatformAccountRequest(user: User, openId: String, type: Int): BaseResponse<Boolean> {
    // Type 1 is WeChat and 2 is QQ (as at login); any other value is still sent to the server, but no local
    // field changes.
    val result = userApi.bindOtherPlatformAccount(openId,type)
    if (result.success) {
        when(type){
            1 -> user.openidWeiXin = openId
            2 -> user.openidQQ = openId
        }
        // The user is saved again so the local copy keeps the new openId. The passed-in object is
        // changed in place as well.
        userDao.insertUser(user)
    }
    return result
}
