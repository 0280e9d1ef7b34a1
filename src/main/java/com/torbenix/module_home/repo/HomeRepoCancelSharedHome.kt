/*
 * Cancels an account's share of a home remotely; local rows are removed only when the call
 * succeeds and masterOrSelf is 1.
 */
package com.torbenix.module_home.repo

import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

internal suspend fun HomeRepo.cancelSharedHomeRequest(homeId: String, account: String, masterOrSelf: Int): BaseResponse<Boolean> {
    val baseResponse = homeApi.cancelShareAccount(homeId, account, masterOrSelf)
    if (baseResponse.success && masterOrSelf == 1) {
        // The user id comes from SPUtil preferences, not from account.
        val userId = SPUtil.getString(SPUtil.USER_ID)
        userFamilyAssociationDao.deleteUserFamilyAssociation(userId, homeId)
        homeDao.delete(homeId)
    }
    return baseResponse
}
