/*
 * Deletes a home through the API and, only if that succeeds, drops the current user's association
 * with it and the local home row.
 */
package com.torbenix.module_home.repo

import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

internal suspend fun HomeRepo.deleteHomeRequest(homeId: String): BaseResponse<Boolean> {
    val baseResponse = homeApi.deleteHome(homeId)
    if (baseResponse.success) {
        val userId = SPUtil.getString(SPUtil.USER_ID)
        userFamilyAssociationDao.deleteUserFamilyAssociation(userId, homeId)
        homeDao.delete(homeId)
    }
    return baseResponse
}
